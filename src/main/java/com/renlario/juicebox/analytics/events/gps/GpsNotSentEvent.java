/*
 * Records that a GPS position was not sent, under the add-device category. The error message given
 * to the constructor becomes the label, so each failure carries its own text.
 */
package com.renlario.juicebox.analytics.events.gps;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class GpsNotSentEvent extends AnalyticsEvent
{
    private String errorMessage;

    public GpsNotSentEvent(String errorMessage)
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
        return "Android_gps_does_not_sent";
    }

    @Override
    protected String getCategory()
    {
        return "Android_add_device";
    }
}
