/*
 * Records a failed device share under the add-device category. The error message passed to the
 * constructor is used unchanged as the event label.
 */
package com.renlario.juicebox.analytics.events.devices;

public class ShareDeviceFailureEvent extends AddDeviceEvent
{
    private String errorMessage;

    public ShareDeviceFailureEvent(String errorMessage)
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
        return "Android_share_device_fail";
    }
}
