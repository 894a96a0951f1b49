/*
 * Holds the feedback view given to the constructor and hands it, plus the request and upload
 * providers, to the factory classes.
 */
package com.renlario.juicebox.feedback;

import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class FeedbackModule {
    private FeedbackView view;

    public FeedbackModule(FeedbackView view) {
        this.view = view;
    }

    FeedbackView getView() {
        return view;
    }

    RequestProvider provideRequestProvider() {
        // Both providers are looked up on the shared ZendeskConfig instance on every call.
        return ZendeskConfig.INSTANCE.provider().requestProvider();
    }

    UploadProvider provideUploadProvider() {
        return ZendeskConfig.INSTANCE.provider().uploadProvider();
    }
}
