/*
 * Defines the analytics event for Wi-Fi credentials that were saved while adding a device, by
 * supplying a fixed category, action and label.
 */
package com.renlario.juicebox.analytics.addDevice;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class CredentialsSavedEvent extends AnalyticsEvent {
    @Override
    protected String getCategory() {
        return "Android_add_device";
    }

    @Override
    protected String getAction() {
        return "Android_wlan_credentials_saved";
    }

    @Override
    protected String getLabel() {
        return "save_label";
    }
}
