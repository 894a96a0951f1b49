/*
 * Configuration for general feedback: copies the base tags, appends "feedback" and returns a fixed
 * subject, leaving the base list unchanged.
 */
package com.renlario.juicebox.feedback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackRequestInfo extends FeedbackConfiguration {
    @Override
    public List<String> getTags() {
        List<String> tags = new ArrayList(super.getTags());
        tags.add("feedback");
        return tags;
    }

    @Override
    public String getRequestSubject() {
        return "Android app user feedback";
    }
}
