/*
 * Gives each dashboard-linking and login event the shared account category, while subclasses
 * supply the action and label.
 */
package com.renlario.juicebox.analytics.events.linking;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public abstract class LinkDashboardEvent extends AnalyticsEvent
{
    @Override
    protected String getCategory()
    {
        return "Android_account";
    }
}
