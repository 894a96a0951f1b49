/*
 * Performs the two method injections on an existing NewsPresenter in the same order
 * NewsPresenter_Factory uses: setupListeners first, then setNewsFactory with a value from the
 * provider. The static helpers let callers run each step without an injector instance.
 */
package com.renlario.juicebox.rss;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsPresenter_MembersInjector implements MembersInjector<NewsPresenter> {
  private final Provider<NewsFactory> newsFactoryProvider;

  public NewsPresenter_MembersInjector(Provider<NewsFactory> newsFactoryProvider) {
    this.newsFactoryProvider = newsFactoryProvider;
  }

  public static MembersInjector<NewsPresenter> create(Provider<NewsFactory> newsFactoryProvider) {
    return new NewsPresenter_MembersInjector(newsFactoryProvider);
  }

  @Override
  public void injectMembers(NewsPresenter instance) {
    injectSetupListeners(instance);
    // The provider is asked once per injectMembers call, only after setupListeners has returned.
    injectSetNewsFactory(instance, newsFactoryProvider.get());
  }

  public static void injectSetupListeners(NewsPresenter instance) {
    instance.setupListeners();
  }

  public static void injectSetNewsFactory(NewsPresenter instance, NewsFactory newsFactory) {
    instance.setNewsFactory(newsFactory);
  }
}
