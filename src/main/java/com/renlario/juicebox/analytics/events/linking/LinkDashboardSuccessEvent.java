/*
 * Records a successful dashboard link in the account category, with the fixed label "success".
 */
package com.renlario.juicebox.analytics.events.linking;

public class LinkDashboardSuccessEvent extends LinkDashboardEvent
{
    @Override
    protected String getAction()
    {
        return "Android_link_dashboard_success";
    }

    @Override
    protected String getLabel()
    {
        return "success";
    }
}
