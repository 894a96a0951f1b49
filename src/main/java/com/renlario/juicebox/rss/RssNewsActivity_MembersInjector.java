/*
 * Fills RssNewsActivity's mNewsPresenter field: injectMembers asks the provider for a presenter
 * and hands it to the static setter, which writes the field directly.
 */
package com.renlario.juicebox.rss;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RssNewsActivity_MembersInjector implements MembersInjector<RssNewsActivity> {
  private final Provider<NewsPresenter> mNewsPresenterProvider;

  public RssNewsActivity_MembersInjector(Provider<NewsPresenter> mNewsPresenterProvider) {
    this.mNewsPresenterProvider = mNewsPresenterProvider;
  }

  public static MembersInjector<RssNewsActivity> create(Provider<NewsPresenter> mNewsPresenterProvider) {
    return new RssNewsActivity_MembersInjector(mNewsPresenterProvider);
  }

  @Override
  public void injectMembers(RssNewsActivity instance) {
    injectMNewsPresenter(instance, mNewsPresenterProvider.get());
  }

  public static void injectMNewsPresenter(RssNewsActivity instance, NewsPresenter mNewsPresenter) {
    // Direct assignment works only because the field is package-private and both classes share a
    // package; making the field private would stop this compiling.
    instance.mNewsPresenter = mNewsPresenter;
  }
}
