/*
 * Configuration for problem reports: copies the base tags, appends "Problem" with a capital P and
 * returns a fixed subject.
 */
package com.renlario.juicebox.feedback;

import java.util.ArrayList;
import java.util.List;

public class ProblemRequestInfo extends FeedbackConfiguration {

    @Override
    public List<String> getTags() {
        List<String> tags = new ArrayList(super.getTags());
        tags.add("Problem");
        return tags;
    }

    @Override
    public String getRequestSubject() {
        return "Android app issue report";
    }
}
