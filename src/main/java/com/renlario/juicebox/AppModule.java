/*
 * Builds the BLE client from the given context, sets up the BLE library's logging, and creates the
 * Wi-Fi setup controller from that client and a new connector, all inside the constructor. The
 * getters then return those same two objects on every call. createNewsFactory and createEventBus
 * instead obtain a value on each call, and the provider factory classes in this package call these
 * methods to supply the objects.
 */
package com.renlario.juicebox;

import android.content.Context;
import android.util.Log;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.rss.NewsFactory;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiConnectorImpl;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController;

import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.internal.RxBleLog;

/**
 * Builds app-wide objects. rxBleClient and bleService are created once and shared.
 * createNewsFactory returns a new object on each call; createEventBus hands out the app's one bus.
 */
public class AppModule {
    Context context;
    private final RxBleClient rxBleClient;
    private final BleWiFiSetupController bleService;

    public AppModule(Context context) {
        this.context = context;

        rxBleClient = RxBleClient.create(context);

        // Client-side log options: debug level, full MAC addresses and UUIDs, and attribute values
        // included in the output.
        LogOptions.Builder logOptionsBuilder = new LogOptions.Builder();
        logOptionsBuilder.setLogLevel(LogConstants.DEBUG);
        logOptionsBuilder.setMacAddressLogSetting(LogConstants.MAC_ADDRESS_FULL);
        logOptionsBuilder.setUuidsLogSetting(LogConstants.UUIDS_FULL);
        logOptionsBuilder.setShouldLogAttributeValues(true);
        RxBleClient.updateLogOptions(logOptionsBuilder.build());

        // A second option set, given to RxBleLog rather than RxBleClient, supplies the logger that
        // receives the library's messages.
        LogOptions.Builder logBuilder = new LogOptions.Builder();
        logBuilder.setLogLevel(LogConstants.DEBUG);
        logBuilder.setLogger((logLevel, tag, msg) -> {
            // Every message reaches logcat at debug level regardless of its own level; the switch
            // below only picks which AppLogger call also gets it.
            Log.d(tag, msg);

            switch (logLevel) {
                // Error, warn and assert fall through to the one warning call.
                case Log.ERROR:
                case Log.WARN:
                case Log.ASSERT:
                    AppLogger.logWiConnectWarning(msg);
                    break;
                case Log.INFO:
                    AppLogger.logWiConnectInfo(msg);
                    break;
                default:
                    // Debug and verbose messages are routine, so they go with the info ones.
                    AppLogger.logWiConnectInfo(msg);
            }
        });

        RxBleLog.updateLogOptions(logBuilder.build());

        BleWiFiConnectorImpl bleProtocol = new BleWiFiConnectorImpl();
        // Built last because the controller takes rxBleClient as a dependency.
        bleService = new BleWiFiSetupController(rxBleClient, bleProtocol);
    }

    RxBleClient getRxBleClient() {
        return rxBleClient;
    }

    BleWiFiSetupController getBleService() {
        return bleService;
    }

    /**
     * Protected, so a subclass can override it; a new NewsFactory comes back on every call.
     */
    protected NewsFactory createNewsFactory() {
        return new NewsFactory();
    }

    EventBus createEventBus() {
        return EventBus.create();
    }

}
