/*
 * Builds a new presenter for the provider's current view on each get.
 */
package com.renlario.juicebox.feedback;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class FeedbackPresenterFactory implements Factory<FeedbackPresenterImpl> {
    private final Provider<FeedbackView> viewProvider;

    public FeedbackPresenterFactory(Provider<FeedbackView> viewProvider) {
        this.viewProvider = viewProvider;
    }

    public static FeedbackPresenterImpl create(Object view) {
        // Only the constructor runs here; the providers and event bus stay null until the members
        // injector sets them.
        FeedbackPresenterImpl instance = new FeedbackPresenterImpl((FeedbackView) view);
        return instance;
    }

    @Override
    public FeedbackPresenterImpl get() {
        return create(viewProvider.get());
    }
}
