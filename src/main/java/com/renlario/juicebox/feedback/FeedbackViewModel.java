/*
 * Serializable state of the feedback form, saved and restored by the fragment: name, email,
 * description, subject, feedback type, sending flag, log upload result and the attachment list.
 * Fields start as empty strings, FEEDBACK, false and an empty list, so getters return non-null
 * unless a setter stores null. Serializing the model also serializes every FeedbackAttachment in
 * the list.
 */
package com.renlario.juicebox.feedback;

import java.io.Serializable;
import java.util.ArrayList;

class FeedbackViewModel implements Serializable {

  private String subject = "";

  private FeedbackType type = FeedbackType.FEEDBACK;

  /**
   * The uploaded log's URL, or the marker text when the upload failed. Never null.
   */
  private String logAttachment = "";

  /**
   * The upload token of the log, empty until its upload succeeds.
   */
  private String logToken = "";

  private String description = "";

  /**
   * Boxed; isSending returns it unchanged, so storing null makes callers that unbox it, such as
   * updateUi, throw.
   */
  private Boolean sending = false;

  private String email = "";

  private String name = "";

  private ArrayList<FeedbackAttachment> attachments = new ArrayList<FeedbackAttachment>();

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getSubject() {
    return subject;
  }

  public FeedbackType getFeedbackType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public Boolean isSending() {
    return sending;
  }

  public String getEmail() {
    return this.email;
  }

  public String getName() {
    return this.name;
  }

  public void setType(FeedbackType type) {
    this.type = type;
  }

  public String getLogAttachment() {
    return logAttachment;
  }

  public void setLogAttachment(String logAttachment) {
    this.logAttachment = logAttachment;
  }

  public String getLogToken() {
    return logToken;
  }

  public void setLogToken(String logToken) {
    this.logToken = logToken;
  }

  /**
   * Builds a new list on each call; with three attachments of which the first and third have
   * tokens, it returns those two tokens in list order.
   */
  public ArrayList<String> getUploadedAttachmentTokens() {
    ArrayList<String> uploadedTokens = new ArrayList<String>();

    for (FeedbackAttachment attachment : attachments) {
      if (attachment.hasToken()) {
        uploadedTokens.add(attachment.getToken());
      }
    }

    return uploadedTokens;
  }

  /**
   * ArrayList.remove uses equals and drops only the first match; a model that is absent leaves the
   * list unchanged.
   */
  public void removeAttachment(FeedbackAttachment model) {
    attachments.remove(model);
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSending(Boolean sending) {
    this.sending = sending;
  }

  public void addAttachment(FeedbackAttachment model) {
    attachments.add(model);
  }

  /**
   * Returns the live list, so changes a caller makes to it alter the model directly.
   */
  public ArrayList<FeedbackAttachment> getAttachments() {
    return attachments;
  }

  public boolean hasAttachment(FeedbackAttachment model) {
    return (attachments.contains(model));
  }

  // value is not stored
  public void setBoxId(String boxId) {
  }

}
