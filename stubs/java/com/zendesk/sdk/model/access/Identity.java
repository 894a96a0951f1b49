// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.model.access.Identity: who files the requests.
package com.zendesk.sdk.model.access;

public interface Identity {
}
