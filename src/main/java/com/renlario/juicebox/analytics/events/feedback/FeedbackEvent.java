/*
 * Gives each feedback event the shared feedback category, while subclasses supply the action and
 * label.
 */
package com.renlario.juicebox.analytics.events.feedback;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public abstract class FeedbackEvent extends AnalyticsEvent
{
    @Override
    protected String getCategory()
    {
        return "Android_feedback";
    }
}
