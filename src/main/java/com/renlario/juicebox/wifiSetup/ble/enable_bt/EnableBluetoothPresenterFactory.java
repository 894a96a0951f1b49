/*
 * Constructs an EnableBtPresenterImpl directly from a view and an RxBleClient, with no further
 * setup.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt;


import com.polidea.rxandroidble2.RxBleClient;

public final class EnableBluetoothPresenterFactory {
    public static EnableBtPresenterImpl newInstance(EnableBtView enableBtView, RxBleClient ble) {
        return new EnableBtPresenterImpl(enableBtView, ble);
    }
}
