package com.renlario.juicebox.wifiSetup.ble.enable_bt;

import dagger.internal.Factory;

import g.i.a.d0;

public final class EnableBluetoothPresenterFactory implements Factory<EnableBtPresenterImpl> {
    /**
     * Argument order follows the constructor.
     */
    public static EnableBtPresenterImpl newInstance(EnableBtView enableBtView, d0 ble) {
        return new EnableBtPresenterImpl(enableBtView, ble);
    }
}
