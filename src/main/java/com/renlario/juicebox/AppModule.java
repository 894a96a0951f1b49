package com.renlario.juicebox;

import android.content.Context;
import android.util.Log;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.rss.NewsFactory;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiProtocol;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController;

import g.i.a.d0;

/**
 * Builds app-wide objects. ion and bleService are created once and shared. createNewsFactory and
 * createDataStore return a new object on each call.
 */
public class AppModule {
    Context context;
    private final d0 ion;
    private final BleWiFiSetupController bleService;

    public AppModule(Context context) {
        this.context = context;

        ion = d0.a(context);

        g.i.a.z.a ionBuilder = new g.i.a.z.a();
        ionBuilder.a(3);
        ionBuilder.b(2);
        ionBuilder.c(2);
        ionBuilder.a(true);
        d0.a(ionBuilder.a());

        g.i.a.z.a logBuilder = new g.i.a.z.a();
        logBuilder.a(3);
        // Every message goes to Logcat first and is then also passed to AppLogger according to its
        // level.
        logBuilder.a((logLevel, tag, msg) -> {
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

        g.i.a.l0.o.a(logBuilder.a());

        BleWiFiProtocol bleProtocol = new BleWiFiProtocol();
        // Built last because the controller takes ion as a dependency.
        bleService = new BleWiFiSetupController(ion, bleProtocol);
    }

    d0 getIon() {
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
