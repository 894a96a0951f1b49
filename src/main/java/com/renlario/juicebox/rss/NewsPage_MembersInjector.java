/*
 * Sets NewsPage's package-visible mNewsPresenter field. injectMembers takes the value from a
 * Provider, while the static injectMNewsPresenter takes a ready presenter, which is how
 * DaggerNewsPageComponent calls it.
 */
package com.renlario.juicebox.rss;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsPage_MembersInjector implements MembersInjector<NewsPage> {
  private final Provider<NewsPresenter> mNewsPresenterProvider;

  public NewsPage_MembersInjector(Provider<NewsPresenter> mNewsPresenterProvider) {
    this.mNewsPresenterProvider = mNewsPresenterProvider;
  }

  public static MembersInjector<NewsPage> create(Provider<NewsPresenter> mNewsPresenterProvider) {
    return new NewsPage_MembersInjector(mNewsPresenterProvider);
  }

  @Override
  public void injectMembers(NewsPage instance) {
    // The provider is asked again on every call, so repeated injection may assign a different
    // presenter.
    injectMNewsPresenter(instance, mNewsPresenterProvider.get());
  }

  public static void injectMNewsPresenter(NewsPage instance, NewsPresenter mNewsPresenter) {
    instance.mNewsPresenter = mNewsPresenter;
  }
}
