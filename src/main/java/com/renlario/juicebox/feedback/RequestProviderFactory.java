/*
 * Supplies the request provider that a FeedbackModule takes from the shared Zendesk configuration,
 * asking the module again on every get.
 */
package com.renlario.juicebox.feedback;

import com.zendesk.sdk.network.RequestProvider;

import dagger.internal.Factory;

public final class RequestProviderFactory implements Factory<RequestProvider> {
    private final FeedbackModule module;

    public RequestProviderFactory(FeedbackModule module) {
        this.module = module;
    }

    /**
     * Static shortcut that builds a factory bound to the given module, with the same effect as the
     * constructor.
     */
    public static RequestProviderFactory create(FeedbackModule module) {
        return new RequestProviderFactory(module);
    }

    public static RequestProvider provideRequestProvider(FeedbackModule feedbackModule) {
        RequestProvider result = feedbackModule.provideRequestProvider();
        // A null provider throws here, so the presenter's requestProvider field is never set to
        // null through this factory.
        if (result == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    @Override
    public RequestProvider get() {
        return provideRequestProvider(module);
    }
}
