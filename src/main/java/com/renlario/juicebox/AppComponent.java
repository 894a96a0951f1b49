package com.renlario.juicebox;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.rss.NewsFactory;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController;

import g.i.a.d0;

/**
 * Each getter is backed by the matching AppModule method.
 */
public interface AppComponent {
    d0 getIon();
    BleWiFiSetupController getBleService();
    NewsFactory getNewsFactory();
    EventBus getDataStore();
}
