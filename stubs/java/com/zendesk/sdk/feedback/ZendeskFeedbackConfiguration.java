// Stand-in for the Zendesk SDK 1.x com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration.
package com.zendesk.sdk.feedback;

import java.util.List;

public interface ZendeskFeedbackConfiguration {
    List<String> getTags();

    String getAdditionalInfo();

    String getRequestSubject();
}
