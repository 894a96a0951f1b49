/*
 * Builds and injects the NewsPresenter that a NewsPage holds. The builder has the same shape as
 * the activity's component: it needs a NewsPresenterModule wrapping the view and the AppComponent
 * that supplies the NewsFactory. Each inject call builds a presenter on the module's view, calls
 * setupListeners so that view gets the presenter through setPresenter, sets the factory, and
 * writes the presenter into the page's mNewsPresenter field.
 */
package com.renlario.juicebox.rss;

import com.renlario.juicebox.AppComponent;

import dagger.internal.Preconditions;

public final class DaggerNewsPageComponent implements NewsPageComponent {
  private final NewsPresenterModule newsPresenterModule;

  private final AppComponent applicationComponent;

  private DaggerNewsPageComponent(
      NewsPresenterModule newsPresenterModuleParam, AppComponent applicationComponentParam) {

    this.newsPresenterModule = newsPresenterModuleParam;
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The factory must be non-null. checkNotNull throws with the given message if the AppComponent
   * returns null.
   */
  private NewsPresenter injectNewsPresenter(NewsPresenter instance) {
    NewsPresenter_MembersInjector.injectSetupListeners(instance);
    NewsPresenter_MembersInjector.injectSetNewsFactory(instance,
        Preconditions.checkNotNull(applicationComponent.getNewsFactory(), "Cannot return null from a non-@Nullable component method"));

    return instance;
  }

  /**
   * No caching is done here, so every call yields a distinct presenter bound to the same module
   * view.
   */
  private NewsPresenter getNewsPresenter() {
    return injectNewsPresenter(
        NewsPresenter_Factory.newInstance(NewsPresenterModule_ProvideTasksContractViewFactory.provideTasksContractView(newsPresenterModule)));
  }

  @Override
  public void inject(NewsPage newsPage) {
    injectNewsPage(newsPage);

  }

  private NewsPage injectNewsPage(NewsPage instance) {
    // Sets the page's package-visible field through the members injector.
    NewsPage_MembersInjector.injectMNewsPresenter(instance, getNewsPresenter());

    return instance;
  }

  public static final class Builder {
    private NewsPresenterModule newsPresenterModule;

    private AppComponent applicationComponent;

    private Builder() {}

    /**
     * Both requirements are checked before construction, and a missing one throws instead of
     * building a half-wired component.
     */
    public NewsPageComponent build() {
      Preconditions.checkBuilderRequirement(newsPresenterModule, NewsPresenterModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, AppComponent.class);
      return new DaggerNewsPageComponent(newsPresenterModule, applicationComponent);
    }

    public Builder newsPresenterModule(NewsPresenterModule newsPresenterModule) {
      this.newsPresenterModule = Preconditions.checkNotNull(newsPresenterModule);
      return this;
    }

    public Builder applicationComponent(AppComponent applicationComponent) {
      // Null is rejected immediately, so build() only ever sees non-null values or unset ones.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
