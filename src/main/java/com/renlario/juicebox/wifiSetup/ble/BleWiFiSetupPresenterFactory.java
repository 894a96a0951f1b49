/*
 * Builds a BleWifiSetupPresenter by passing a view, an RxBleClient and a controller to its
 * constructor in that order.
 */
package com.renlario.juicebox.wifiSetup.ble;


import com.polidea.rxandroidble2.RxBleClient;

public final class BleWiFiSetupPresenterFactory {
    public static BleWifiSetupPresenter newInstance(WifiSetupView wifiSetupPresenter, RxBleClient bleClient, BleWiFiSetupController dataSource) {
        return new BleWifiSetupPresenter(wifiSetupPresenter, bleClient, dataSource);
    }
}
