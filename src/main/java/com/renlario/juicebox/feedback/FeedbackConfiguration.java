/*
 * Request settings handed to the Zendesk SDK. forType picks ProblemRequestInfo for PROBLEM and
 * FeedbackRequestInfo for FEEDBACK or any other value. This base class supplies a fixed app
 * version string with the device brand, device and Android release, and the single tag Android.
 */
package com.renlario.juicebox.feedback;

import android.os.Build;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

import java.util.Arrays;
import java.util.List;

public abstract class FeedbackConfiguration implements ZendeskFeedbackConfiguration {

  public static FeedbackConfiguration forType(FeedbackType feedbackType) {
    switch (feedbackType) {
      case PROBLEM:
        return new ProblemRequestInfo();
      case FEEDBACK:
        return new FeedbackRequestInfo();
      default:
        return new FeedbackRequestInfo();
    }
  }

  @Override
  public String getAdditionalInfo() {
    return String
        .format("App version: %s(%s) %s; Device: %s %s; Android version: %s",
            "3.2.1761",
            1761,
            "prodDefaultLink",
            Build.BRAND,
            Build.DEVICE,
            Build.VERSION.RELEASE);
  }

  @Override
  public List<String> getTags() {
    return Arrays.asList("Android");
  }
}
