/*
 * Contract for a component that fills a BleWiFiSetupActivity's dependencies.
 */
package com.renlario.juicebox.wifiSetup.ble;

public interface BleWiFiSetupComponent {
    void inject(BleWiFiSetupActivity activity);
}
