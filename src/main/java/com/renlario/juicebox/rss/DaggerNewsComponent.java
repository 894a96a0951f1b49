/*
 * Wires an RssNewsActivity to a freshly built NewsPresenter. The Builder collects a
 * NewsPresenterModule and an AppComponent, and build() refuses to finish without both. inject()
 * then builds a presenter around the view the module provides, lets it register itself with that
 * view, hands it the AppComponent's NewsFactory and stores it in the activity's presenter field.
 * Every inject() call builds a new presenter, so none is shared between activities.
 */
package com.renlario.juicebox.rss;

import com.renlario.juicebox.AppComponent;

import dagger.internal.Preconditions;

public final class DaggerNewsComponent implements NewsComponent {
  /**
   * Source of the view the presenter is built around.
   */
  private final NewsPresenterModule newsPresenterModule;

  private final AppComponent applicationComponent;

  private DaggerNewsComponent(
      NewsPresenterModule newsPresenterModuleParam, AppComponent applicationComponentParam) {

    this.newsPresenterModule = newsPresenterModuleParam;
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * setupListeners runs before the factory is set. A null NewsFactory from the AppComponent fails
   * here through checkNotNull, carrying the message shown, rather than surfacing later as a failed
   * load.
   */
  private NewsPresenter injectNewsPresenter(NewsPresenter instance) {
    NewsPresenter_MembersInjector.injectSetupListeners(instance);
    NewsPresenter_MembersInjector.injectSetNewsFactory(instance,
        Preconditions.checkNotNull(applicationComponent.getNewsFactory(), "Cannot return null from a non-@Nullable component method"));

    return instance;
  }

  private NewsPresenter getNewsPresenter() {
    return injectNewsPresenter(
        NewsPresenter_Factory.newInstance(NewsPresenterModule_ProvideTasksContractViewFactory.provideTasksContractView(newsPresenterModule)));
  }

  @Override
  public void inject(RssNewsActivity rssNewsActivity) {
    injectRssNewsActivity(rssNewsActivity);

  }

  private RssNewsActivity injectRssNewsActivity(RssNewsActivity instance) {
    // The activity receives a new presenter on each call.
    RssNewsActivity_MembersInjector.injectMNewsPresenter(instance, getNewsPresenter());

    return instance;
  }

  public static final class Builder {
    private NewsPresenterModule newsPresenterModule;

    private AppComponent applicationComponent;

    private Builder() {}

    /**
     * Throws if either setter was never called, so a component always holds both dependencies.
     */
    public NewsComponent build() {
      Preconditions.checkBuilderRequirement(newsPresenterModule, NewsPresenterModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, AppComponent.class);
      return new DaggerNewsComponent(newsPresenterModule, applicationComponent);
    }

    public Builder newsPresenterModule(NewsPresenterModule newsPresenterModule) {
      // A null module is rejected at once, not deferred to build().
      this.newsPresenterModule = Preconditions.checkNotNull(newsPresenterModule);
      return this;
    }

    public Builder applicationComponent(AppComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
