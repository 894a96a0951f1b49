/*
 * Records a successful device add under the add-device category, with the fixed label "success".
 */
package com.renlario.juicebox.analytics.events.devices;

public class AddDeviceSuccessEvent extends AddDeviceEvent
{
    @Override
    protected String getAction()
    {
        return "Android_add_device_success";
    }

    @Override
    protected String getLabel()
    {
        return "success";
    }
}
