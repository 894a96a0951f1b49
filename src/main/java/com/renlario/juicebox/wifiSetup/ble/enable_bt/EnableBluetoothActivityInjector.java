/*
 * Stores a built EnableBtPresenterImpl in the EnableBluetoothActivity's presenter field.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt;

public final class EnableBluetoothActivityInjector {
    public static void injectPresenter(EnableBluetoothActivity instance, EnableBtPresenterImpl presenter) {
        instance.presenter = presenter;
    }
}
