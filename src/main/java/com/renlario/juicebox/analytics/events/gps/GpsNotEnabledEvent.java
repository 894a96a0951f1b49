/*
 * Records that GPS was not enabled. It extends the base class directly but uses the add-device
 * category and a fixed label.
 */
package com.renlario.juicebox.analytics.events.gps;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class GpsNotEnabledEvent extends AnalyticsEvent
{
    @Override
    protected String getAction()
    {
        return "Android_gps_notEnabled";
    }

    @Override
    protected String getCategory()
    {
        return "Android_add_device";
    }

    @Override
    protected String getLabel()
    {
        return "not_enabled_label";
    }
}
