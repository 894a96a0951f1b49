/*
 * Assigns a built BleWifiSetupPresenter to the BLE Wi-Fi setup activity's presenter field.
 */
package com.renlario.juicebox.wifiSetup.ble;

public final class BleWiFiSetupActivityInjector {
    public static void injectPresenter(BleWiFiSetupActivity instance, BleWifiSetupPresenter presenter) {
        instance.presenter = presenter;
    }
}
