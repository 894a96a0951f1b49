/*
 * Records that a GPS position was captured. It extends the base class directly but repeats the
 * add-device category, so its hits group with the device events.
 */
package com.renlario.juicebox.analytics.events.gps;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class GpsCapturedEvent extends AnalyticsEvent
{
    @Override
    protected String getAction()
    {
        return "Android_gps_Captured";
    }

    @Override
    protected String getCategory()
    {
        return "Android_add_device";
    }

    @Override
    protected String getLabel()
    {
        return "captured_label";
    }
}
