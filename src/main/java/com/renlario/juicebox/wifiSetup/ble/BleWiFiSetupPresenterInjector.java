package com.renlario.juicebox.wifiSetup.ble;

import dagger.MembersInjector;

public final class BleWiFiSetupPresenterInjector implements MembersInjector<BleWifiSetupPresenter> {
    /**
     * Calls attachPresenter on the new presenter, before the activity receives it.
     */
    public static void injectAttachPresenter(BleWifiSetupPresenter instance) {
        instance.attachPresenter();
    }
}
