package com.renlario.juicebox;

import com.polidea.rxandroidble2.RxBleClient;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiConnectorImpl;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController;

import standin.ble.FakeRxBleClient;

/**
 * The app with the stand-in BLE peer (standin.ble) in place of the phone's Bluetooth: its AppModule
 * hands on a FakeRxBleClient, and the Wi-Fi setup controller built on it, where the real module
 * has RxBleClient.create. Chargers come into range through {@link #bleClient}.
 */
public class BleTestApp extends JuiceBoxApp {
    public FakeRxBleClient bleClient;
    private AppComponent component;

    @Override
    public synchronized AppComponent getAppComponent() {
        if (component == null) {
            bleClient = new FakeRxBleClient(this);
            final BleWiFiSetupController controller = new BleWiFiSetupController(bleClient, new BleWiFiConnectorImpl());
            component = AppComponentImpl.builder().setModule(new AppModule(this) {
                @Override
                RxBleClient getRxBleClient() {
                    return bleClient;
                }

                @Override
                BleWiFiSetupController getBleService() {
                    return controller;
                }
            }).build();
        }
        return component;
    }
}
