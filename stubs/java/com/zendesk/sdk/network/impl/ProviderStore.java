// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.network.impl.ProviderStore: the providers of the
// configured Zendesk.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;

public class ProviderStore {
    private final ZendeskClient client;

    ProviderStore(ZendeskClient client) {
        this.client = client;
    }

    public RequestProvider requestProvider() {
        return client;
    }

    public UploadProvider uploadProvider() {
        return client;
    }
}
