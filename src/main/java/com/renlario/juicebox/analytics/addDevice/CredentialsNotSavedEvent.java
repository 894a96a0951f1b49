/*
 * Defines the analytics event for Wi-Fi credentials that were not saved while adding a device, by
 * supplying a fixed category, action and label.
 */
package com.renlario.juicebox.analytics.addDevice;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class CredentialsNotSavedEvent extends AnalyticsEvent {
    @Override
    protected String getCategory() {
        return "Android_add_device";
    }

    @Override
    protected String getAction() {
        return "Android_wlan_credentials_notSaved";
    }

    @Override
    protected String getLabel() {
        return "unsaved_label";
    }
}
