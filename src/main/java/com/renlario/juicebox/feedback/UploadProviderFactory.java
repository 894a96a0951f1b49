/*
 * Supplies the upload provider that a FeedbackModule takes from the shared Zendesk configuration,
 * asking the module again on every get.
 */
package com.renlario.juicebox.feedback;

import com.zendesk.sdk.network.UploadProvider;

import dagger.internal.Factory;

public final class UploadProviderFactory implements Factory<UploadProvider> {
    private final FeedbackModule module;

    public UploadProviderFactory(FeedbackModule module) {
        this.module = module;
    }

    /**
     * Static shortcut that builds a factory bound to the given module, with the same effect as the
     * constructor.
     */
    public static UploadProviderFactory create(FeedbackModule module) {
        return new UploadProviderFactory(module);
    }

    public static UploadProvider provideUploadProvider(FeedbackModule feedbackModule) {
        UploadProvider result = feedbackModule.provideUploadProvider();
        // A null provider throws here, so the presenter's uploadProvider field is never set to
        // null through this factory.
        if (result == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    @Override
    public UploadProvider get() {
        return provideUploadProvider(module);
    }
}
