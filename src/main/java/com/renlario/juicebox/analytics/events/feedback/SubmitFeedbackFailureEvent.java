/*
 * Records a failed feedback submission. The error message given to the constructor is sent
 * unchanged as the event label.
 */
package com.renlario.juicebox.analytics.events.feedback;

public class SubmitFeedbackFailureEvent extends FeedbackEvent
{
    private String errorMessage;

    public SubmitFeedbackFailureEvent(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    @Override
    protected String getLabel()
    {
        return errorMessage;
    }

    @Override
    protected String getAction()
    {
        return "Android_submit_feedback_failed";
    }
}
