// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.network.impl.ZendeskConfig: the support site URL, app
// ids and requester identity the providers use. The providers exist before init; called before it they
// report an error.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private volatile String zendeskUrl;
    private volatile String applicationId;
    private volatile String oauthClientId;
    private volatile Identity identity;
    private final ProviderStore providerStore = new ProviderStore(new ZendeskClient(this));

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public ProviderStore provider() {
        return providerStore;
    }

    String getZendeskUrl() { return zendeskUrl; }
    String getApplicationId() { return applicationId; }
    String getOauthClientId() { return oauthClientId; }
    Identity getIdentity() { return identity; }
}
