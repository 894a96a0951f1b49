// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.model.request.CreateRequest: a support request to file.
package com.zendesk.sdk.model.request;

import java.util.List;
import java.util.Map;

public class CreateRequest {
    private Long id;
    private String subject;
    private String description;
    private List<String> tags;
    private Map<String, String> metadata;
    private List<CustomField> customFields;
    private List<String> attachments;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public Map<String, String> getMetadata() { return metadata; }
    public void setMetadata(Map<String, String> metadata) { this.metadata = metadata; }
    public List<CustomField> getCustomFields() { return customFields; }
    public void setCustomFields(List<CustomField> customFields) { this.customFields = customFields; }
    /** Upload tokens. */
    public List<String> getAttachments() { return attachments; }
    public void setAttachments(List<String> attachments) { this.attachments = attachments; }
}
