// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.model.request.UploadResponse: the token a request
// attaches the upload by, and the stored attachment.
package com.zendesk.sdk.model.request;

public class UploadResponse {
    private final String token;
    private final Attachment attachment;

    public UploadResponse(String token, Attachment attachment) {
        this.token = token;
        this.attachment = attachment;
    }

    public String getToken() {
        return token;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
