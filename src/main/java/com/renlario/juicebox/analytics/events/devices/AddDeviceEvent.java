/*
 * Gives each device add and share event the shared add-device category, while subclasses supply
 * the action and label.
 */
package com.renlario.juicebox.analytics.events.devices;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public abstract class AddDeviceEvent extends AnalyticsEvent
{
    @Override
    protected String getCategory()
    {
        return "Android_add_device";
    }
}
