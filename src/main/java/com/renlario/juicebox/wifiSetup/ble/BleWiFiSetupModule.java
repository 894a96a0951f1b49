package com.renlario.juicebox.wifiSetup.ble;

/**
 * Keeps the presenter passed in and hands back that same object.
 */
public class BleWiFiSetupModule {

    private WifiSetupPresenter presenterHolder;

    public BleWiFiSetupModule(WifiSetupPresenter presenterHolder) {
        this.presenterHolder = presenterHolder;
    }

    WifiSetupPresenter getPresenterHolder() {
        return presenterHolder;
    }
}
