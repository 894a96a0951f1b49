/*
 * Records a successful device share under the add-device category, with the fixed label "success".
 */
package com.renlario.juicebox.analytics.events.devices;

public class ShareDeviceSuccessEvent extends AddDeviceEvent
{
    @Override
    protected String getAction()
    {
        return "Android_share_device_success";
    }

    @Override
    protected String getLabel()
    {
        return "success";
    }
}
