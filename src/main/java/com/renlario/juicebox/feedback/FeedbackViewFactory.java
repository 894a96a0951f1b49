/*
 * Supplies the view held by a FeedbackModule, reading it from the module again on each get.
 */
package com.renlario.juicebox.feedback;

import dagger.internal.Factory;

public final class FeedbackViewFactory implements Factory<FeedbackView> {
    public static FeedbackView provideView(FeedbackModule feedbackModule) {
        FeedbackView result = feedbackModule.getView();
        // A null view fails here with a NullPointerException instead of reaching the presenter's
        // constructor.
        if (result == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    @Override
    public FeedbackView get() {
        return provideView(module);
    }

    private final FeedbackModule module;

    public FeedbackViewFactory(FeedbackModule module) {
        this.module = module;
    }
}
