/*
 * Supplies NewsFactory instances from AppModule, via get on a stored module or the static
 * provideNewsFactory. Each call asks the module anew, so each returns a new factory, and
 * checkNotNull turns a null result into an exception.
 */
package com.renlario.juicebox;

import com.renlario.juicebox.rss.NewsFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideNewsFactoryFactory implements Factory<NewsFactory> {
  private final AppModule module;

  public AppModule_ProvideNewsFactoryFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public NewsFactory get() {
    return Preconditions.checkNotNull(module.createNewsFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NewsFactory provideNewsFactory(AppModule module) {
    NewsFactory factory = module.createNewsFactory();
    Preconditions.checkNotNull(factory, "Cannot return null from a non-@Nullable @Provides method");
    return factory;
  }
}
