/*
 * Defines the analytics event for using saved Wi-Fi credentials while adding a device, by
 * supplying a fixed category, action and label.
 */
package com.renlario.juicebox.analytics.addDevice;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class UseSavedCredentialsEvent extends AnalyticsEvent {
    @Override
    protected String getCategory() {
        return "Android_add_device";
    }

    @Override
    protected String getAction() {
        return "Android_wlan_useSavedCredentials";
    }

    @Override
    protected String getLabel() {
        return "connected_label";
    }
}
