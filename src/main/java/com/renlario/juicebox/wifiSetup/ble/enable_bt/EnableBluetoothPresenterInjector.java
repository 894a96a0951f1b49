/*
 * Calls bindView on a newly built EnableBtPresenterImpl.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt;

public final class EnableBluetoothPresenterInjector {
    public static void injectBindView(EnableBtPresenterImpl instance) {
        instance.bindView();
    }
}
