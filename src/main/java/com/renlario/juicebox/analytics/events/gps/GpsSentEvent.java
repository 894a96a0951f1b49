/*
 * Records that a GPS position was sent. It extends the base class directly but uses the add-device
 * category and a fixed label.
 */
package com.renlario.juicebox.analytics.events.gps;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class GpsSentEvent extends AnalyticsEvent
{
    @Override
    protected String getAction()
    {
        return "Android_gps_sent";
    }

    @Override
    protected String getCategory()
    {
        return "Android_add_device";
    }

    @Override
    protected String getLabel()
    {
        return "sent_label";
    }
}
