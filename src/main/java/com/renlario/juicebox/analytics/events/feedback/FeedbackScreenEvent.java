/*
 * Records that the feedback screen was opened, using a fixed action and label in the feedback
 * category.
 */
package com.renlario.juicebox.analytics.events.feedback;

public class FeedbackScreenEvent extends FeedbackEvent
{
    @Override
    protected String getAction()
    {
        return "Android_init_feedback";
    }

    @Override
    protected String getLabel()
    {
        return "On feedback screen";
    }
}
