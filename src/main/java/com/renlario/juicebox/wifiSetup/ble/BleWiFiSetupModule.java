/*
 * Holds the WifiSetupView given at construction and returns it unchanged when the presenter is
 * built.
 */
package com.renlario.juicebox.wifiSetup.ble;

public class BleWiFiSetupModule {

    private WifiSetupView presenterHolder;

    public BleWiFiSetupModule(WifiSetupView presenterHolder) {
        this.presenterHolder = presenterHolder;
    }

    WifiSetupView getPresenterHolder() {
        return presenterHolder;
    }
}
