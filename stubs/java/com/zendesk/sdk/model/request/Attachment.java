// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.model.request.Attachment: where an upload can be read.
package com.zendesk.sdk.model.request;

public class Attachment {
    private final String url;

    public Attachment(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
