/*
 * Contract for a component that fills a WlanEditPasswordActivity's dependencies.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

public interface WlanEditPasswordComponent {
    void inject(WlanEditPasswordActivity activity);
}
