/*
 * Component wiring for the feedback screen: Builder collects a FeedbackModule and an AppComponent,
 * and build fails unless both are set. The upload and request providers come from the module and
 * are wrapped once per component, so each is created at most once and then reused. Each inject
 * call builds a new presenter from the module's view, fills in its upload provider, request
 * provider and event bus, runs injectAndAttach last, and stores the presenter on the activity.
 */
package com.renlario.juicebox.feedback;

import com.renlario.juicebox.AppComponent;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FeedbackComponentImpl implements FeedbackComponent {
  private Provider<UploadProvider> uploadProviderProvider;

  private Provider<RequestProvider> requestProviderProvider;

  private final FeedbackModule feedbackModule;

  private final AppComponent appComponent;

  public static Builder builder() {
    return new Builder();
  }

  private FeedbackPresenterImpl createPresenter() {
    return injectPresenter(FeedbackPresenterFactory.create(FeedbackViewFactory.provideView(feedbackModule)));
  }

  private void initialize(final FeedbackModule feedbackModuleParam, final AppComponent appComponentParam) {
    // DoubleCheck caches the first value, so every presenter this component builds shares the same
    // UploadProvider and RequestProvider.
    this.uploadProviderProvider = DoubleCheck.provider(UploadProviderFactory.create(feedbackModuleParam));
    this.requestProviderProvider = DoubleCheck.provider(RequestProviderFactory.create(feedbackModuleParam));
  }

  @Override
  public void inject(FeedbackActivity activity) {
    injectFeedbackActivity(activity);
  }

  private FeedbackActivity injectFeedbackActivity(FeedbackActivity instance) {
    FeedbackActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  private FeedbackPresenterImpl injectPresenter(FeedbackPresenterImpl instance) {
    FeedbackPresenterImpl_MembersInjector.injectUploadProvider(instance, uploadProviderProvider.get());
    FeedbackPresenterImpl_MembersInjector.injectRequestProvider(instance, requestProviderProvider.get());
    // A null event bus from the app component throws a NullPointerException here and never reaches
    // the presenter.
    FeedbackPresenterImpl_MembersInjector.injectEventBus(instance, Preconditions.checkNotNull(appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method"));
    // Runs after the three fields above are set, so it always sees a fully populated presenter.
    FeedbackPresenterImpl_MembersInjector.injectAndAttach(instance);
    return instance;
  }

  public static final class Builder {
    private FeedbackModule feedbackModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder feedbackModule(FeedbackModule feedbackModule) {
      // A null argument throws at once, and build throws if either setter was never called.
      this.feedbackModule = Preconditions.checkNotNull(feedbackModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public FeedbackComponent build() {
      Preconditions.checkBuilderRequirement(feedbackModule, FeedbackModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new FeedbackComponentImpl( feedbackModule, appComponent);
    }
  }

  private FeedbackComponentImpl(final FeedbackModule feedbackModuleParam, final AppComponent appComponentParam) {
    this.feedbackModule = feedbackModuleParam;
    this.appComponent = appComponentParam;
    initialize(feedbackModuleParam, appComponentParam);
  }
}
