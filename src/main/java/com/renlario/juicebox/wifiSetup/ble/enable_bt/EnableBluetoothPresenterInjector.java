package com.renlario.juicebox.wifiSetup.ble.enable_bt;

import dagger.MembersInjector;

public final class EnableBluetoothPresenterInjector implements MembersInjector<EnableBtPresenterImpl> {
    /**
     * Method injection: bindView is called on the freshly built presenter.
     */
    public static void injectBindView(EnableBtPresenterImpl instance) {
        instance.bindView();
    }
}
