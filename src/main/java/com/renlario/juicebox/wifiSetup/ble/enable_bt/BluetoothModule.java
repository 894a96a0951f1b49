/*
 * Holds the EnableBtView given at construction and returns it for presenter building.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt;

public class BluetoothModule {

    private EnableBtView presenter;

    public BluetoothModule(EnableBtView presenter) {
        this.presenter = presenter;
    }

    EnableBtView getPresenter() {
        return presenter;
    }
}
