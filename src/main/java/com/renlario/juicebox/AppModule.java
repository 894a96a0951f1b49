package com.renlario.juicebox;

import android.content.Context;
import android.util.Log;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.rss.NewsFactory;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiConnectorImpl;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController;

import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.internal.RxBleLog;

/**
 * Builds app-wide objects. ion and bleService are created once and shared. createNewsFactory and
 * createDataStore return a new object on each call.
 */
public class AppModule {
    Context context;
    private final RxBleClient ion;
    private final BleWiFiSetupController bleService;

    public AppModule(Context context) {
        this.context = context;

        ion = RxBleClient.create(context);

        LogOptions.Builder ionBuilder = new LogOptions.Builder();
        ionBuilder.setLogLevel(3);
        ionBuilder.setMacAddressLogSetting(2);
        ionBuilder.setUuidsLogSetting(2);
        ionBuilder.setShouldLogAttributeValues(true);
        RxBleClient.updateLogOptions(ionBuilder.build());

        LogOptions.Builder logBuilder = new LogOptions.Builder();
        logBuilder.setLogLevel(3);
        // Every message goes to Logcat first and is then also passed to AppLogger according to its
        // level.
        logBuilder.setLogger((logLevel, tag, msg) -> {
            Log.d(tag, msg);

            switch (logLevel) {
                case Log.ERROR:
                case Log.WARN:
                case Log.ASSERT:
                    AppLogger.logWiConnectWarning(msg);
                    break;
                case Log.INFO:
                    AppLogger.logWiConnectInfo(msg);
                    break;
                default:
                    AppLogger.logWiConnectError(msg);
            }
        });

        RxBleLog.updateLogOptions(logBuilder.build());

        BleWiFiConnectorImpl bleProtocol = new BleWiFiConnectorImpl();
        // Built last because the controller takes ion as a dependency.
        bleService = new BleWiFiSetupController(ion, bleProtocol);
    }

    RxBleClient getIon() {
        return ion;
    }

    BleWiFiSetupController getBleService() {
        return bleService;
    }

    protected NewsFactory createNewsFactory() {
        return new NewsFactory();
    }

    EventBus createDataStore() {
        return EventBus.create();
    }

}
