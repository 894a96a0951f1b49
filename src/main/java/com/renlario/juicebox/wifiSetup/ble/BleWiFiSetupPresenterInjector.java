/*
 * Calls attachPresenter on a newly built BleWifiSetupPresenter.
 */
package com.renlario.juicebox.wifiSetup.ble;

public final class BleWiFiSetupPresenterInjector {
    public static void injectAttachPresenter(BleWifiSetupPresenter instance) {
        instance.attachPresenter();
    }
}
