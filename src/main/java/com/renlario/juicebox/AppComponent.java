/*
 * Declares the accessors through which a component hands out the app-wide BLE client, Wi-Fi setup
 * controller, news factory and event bus.
 */
package com.renlario.juicebox;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.rss.NewsFactory;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController;

import com.polidea.rxandroidble2.RxBleClient;

public interface AppComponent {
    RxBleClient getRxBleClient();
    BleWiFiSetupController getBleService();
    NewsFactory getNewsFactory();
    EventBus getEventBus();
}
