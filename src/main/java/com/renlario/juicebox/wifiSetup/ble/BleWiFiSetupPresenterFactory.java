package com.renlario.juicebox.wifiSetup.ble;

import dagger.internal.Factory;

import g.i.a.d0;

public final class BleWiFiSetupPresenterFactory implements Factory<BleWifiSetupPresenter> {
    /**
     * Arguments go to the constructor by position, so their order must match it.
     */
    public static BleWifiSetupPresenter newInstance(WifiSetupPresenter wifiSetupPresenter, d0 bleClient, BleWiFiSetupController dataSource) {
        return new BleWifiSetupPresenter(wifiSetupPresenter, bleClient, dataSource);
    }
}
