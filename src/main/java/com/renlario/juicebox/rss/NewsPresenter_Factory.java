/*
 * Builds a NewsPresenter in three ordered steps: construct it with the view from the first
 * provider, call its setupListeners, then pass in a NewsFactory taken from the second provider.
 * Each get call produces a fresh presenter and asks both providers again.
 */
package com.renlario.juicebox.rss;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewsPresenter_Factory implements Factory<NewsPresenter> {
  private final Provider<NewsContract.View> rssNewsPageProvider;

  private final Provider<NewsFactory> newsFactoryProvider;

  public NewsPresenter_Factory(
      Provider<NewsContract.View> rssNewsPageProvider,
      Provider<NewsFactory> newsFactoryProvider) {
    this.rssNewsPageProvider = rssNewsPageProvider;
    this.newsFactoryProvider = newsFactoryProvider;
  }

  @Override
  public NewsPresenter get() {
    NewsPresenter instance = newInstance(rssNewsPageProvider.get());
    // setupListeners runs before setNewsFactory, so when it runs this method has not yet supplied
    // the news factory.
    NewsPresenter_MembersInjector.injectSetupListeners(instance);
    NewsPresenter_MembersInjector.injectSetNewsFactory(instance, newsFactoryProvider.get());
    return instance;
  }

  public static NewsPresenter_Factory create(
      Provider<NewsContract.View> rssNewsPageProvider,
      Provider<NewsFactory> newsFactoryProvider) {
    return new NewsPresenter_Factory(rssNewsPageProvider, newsFactoryProvider);
  }

  public static NewsPresenter newInstance(NewsContract.View rssNewsPage) {
    return new NewsPresenter(rssNewsPage);
  }
}
