// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.model.request.CustomField: a ticket field id and value.
package com.zendesk.sdk.model.request;

public class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
