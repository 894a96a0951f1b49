/*
 * Records a failure to get the token. It shares its action with LinkDashboardFailureEvent and
 * differs from it only by its fixed label.
 */
package com.renlario.juicebox.analytics.events.linking;

public class TokenFailureEvent extends LinkDashboardEvent
{
    @Override
    protected String getAction()
    {
        return "Android_link_dashboard_failed";
    }

    @Override
    protected String getLabel()
    {
        return "Can't get the token.";
    }
}
