/*
 * Records a successful feedback submission in the feedback category, with the fixed label
 * "success".
 */
package com.renlario.juicebox.analytics.events.feedback;

public class SubmitFeedbackSuccessEvent extends FeedbackEvent
{
    @Override
    protected String getAction()
    {
        return "Android_submit_feedback_success";
    }

    @Override
    protected String getLabel()
    {
        return "success";
    }
}
