/*
 * Completes a presenter after construction. injectMembers reads each provider once and writes the
 * upload provider, request provider and event bus into the presenter's package-private fields,
 * then calls attach. The static inject methods allow the same writes one at a time without an
 * injector instance.
 */
package com.renlario.juicebox.feedback;

import com.renlario.juicebox.analytics.EventBus;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class FeedbackPresenterImpl_MembersInjector
        implements MembersInjector<FeedbackPresenterImpl> {
    private final Provider<UploadProvider> uploadProviderProvider;
    private final Provider<RequestProvider> requestProviderProvider;
    private final Provider<EventBus> eventBusProvider;

    public FeedbackPresenterImpl_MembersInjector(Provider<UploadProvider> uploadProviderProvider,
                                                 Provider<RequestProvider> requestProviderProvider,
                                                 Provider<EventBus> eventBusProvider) {
        this.uploadProviderProvider = uploadProviderProvider;
        this.requestProviderProvider = requestProviderProvider;
        this.eventBusProvider = eventBusProvider;
    }

    @Override
    public void injectMembers(FeedbackPresenterImpl instance) {
        // Each get is called once per injection, so a provider that creates new objects gives
        // every presenter its own instances.
        injectUploadProvider(instance, uploadProviderProvider.get());
        injectRequestProvider(instance, requestProviderProvider.get());
        injectEventBus(instance, eventBusProvider.get());
        // Attach runs last so the view receives a presenter whose providers and event bus are
        // already set, since uploads and sending dereference them.
        injectAndAttach(instance);
    }

    public static void injectUploadProvider(FeedbackPresenterImpl instance, UploadProvider uploadProvider) {
        instance.uploadProvider = uploadProvider;
    }

    public static void injectRequestProvider(FeedbackPresenterImpl instance, RequestProvider requestProvider) {
        instance.requestProvider = requestProvider;
    }

    public static void injectEventBus(FeedbackPresenterImpl instance, EventBus eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectAndAttach(FeedbackPresenterImpl instance) {
        instance.attach();
    }
}
