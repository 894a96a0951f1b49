/*
 * Records a failed dashboard link in the account category. The error message given to the
 * constructor is sent unchanged as the event label.
 */
package com.renlario.juicebox.analytics.events.linking;

public class LinkDashboardFailureEvent extends LinkDashboardEvent
{
    private String errorMessage;

    public LinkDashboardFailureEvent(String errorMessage)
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
        return "Android_link_dashboard_failed";
    }
}
