/*
 * Records a failed device add. The caller supplies the label and, when it is known, the id of the
 * device.
 */
package com.renlario.juicebox.analytics.events.devices;

import com.google.android.gms.analytics.HitBuilders;

public class AddDeviceFailureEvent extends AddDeviceEvent
{
    private String label;
    private final String deviceId;

    public AddDeviceFailureEvent(String label, String deviceId)
    {
        this.label = label;
        this.deviceId = deviceId;
    }

    @Override
    protected void customize(HitBuilders.EventBuilder builder)
    {
        // When the id is null, custom dimension 1 is not set on the hit, so no device id is
        // attached to it.
        if (deviceId != null)
        {
            builder.setCustomDimension(1, deviceId);
        }
    }

    @Override
    protected String getLabel()
    {
        return label;
    }

    @Override
    protected String getAction()
    {
        return "Android_add_device_fail";
    }
}
