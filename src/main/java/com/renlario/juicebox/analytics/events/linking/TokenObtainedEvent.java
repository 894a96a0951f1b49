/*
 * Records that a token was obtained, using the dashboard-link start action and a fixed label in
 * the account category.
 */
package com.renlario.juicebox.analytics.events.linking;

public class TokenObtainedEvent extends LinkDashboardEvent
{
    @Override
    protected String getAction()
    {
        return "Android_init_link_dashboard";
    }

    @Override
    protected String getLabel()
    {
        return "Token obtained";
    }
}
