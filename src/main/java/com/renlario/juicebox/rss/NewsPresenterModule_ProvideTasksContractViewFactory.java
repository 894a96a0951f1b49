/*
 * Adapts NewsPresenterModule to the Factory interface: get and the static provideTasksContractView
 * both read the view held by the module and check it for null before handing it on.
 */
package com.renlario.juicebox.rss;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NewsPresenterModule_ProvideTasksContractViewFactory implements Factory<NewsContract.View> {
  private final NewsPresenterModule module;

  public NewsPresenterModule_ProvideTasksContractViewFactory(NewsPresenterModule module) {
    this.module = module;
  }

  @Override
  public NewsContract.View get() {
    return provideTasksContractView(module);
  }

  public static NewsPresenterModule_ProvideTasksContractViewFactory create(NewsPresenterModule module) {
    return new NewsPresenterModule_ProvideTasksContractViewFactory(module);
  }

  public static NewsContract.View provideTasksContractView(NewsPresenterModule instance) {
    // A null view makes this throw a NullPointerException with this message here, rather than
    // letting it reach the presenter; the module keeps whatever its constructor got, so a null
    // passed there surfaces on this call.
    return Preconditions.checkNotNull(instance.provideTasksContractView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
