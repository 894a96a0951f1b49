/*
 * Keeps one app-wide WiFi setup helper that supplies the shared device request queue to the
 * WifiConnector base class and stores a single set of WiFi credentials. getInstance builds the
 * helper on first use, which also obtains the queue, and then registers the helper as the queue's
 * session. Credentials are written as JSON under one key, so each save replaces the previous one.
 * The manual path stops the running setup before opening the manual setup screen, and
 * handleActivity opens the intro WiFi setup screen.
 */
package com.renlario.juicebox.wifiSetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.system.DeviceRequestQueue;
import com.renlario.juicebox.util.system.WifiConnector;
import com.google.gson.Gson;

public class WifiSetupHelper extends WifiConnector {

    public static Location lastLocation;

    private static WifiSetupHelper instance;

    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;

    private WifiSetupHelper() {
        // The file name and the key inside it are both "WIFI_CREDENTIAL".
        preferences = JuiceBoxApp.getInstance().getSharedPreferences("WIFI_CREDENTIAL", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        gson = new Gson();

        // This call is made for its side effect of obtaining the shared queue before getInstance
        // registers this helper with it.
        DeviceRequestQueue.getInstance(JuiceBoxApp.getInstance());
    }

    public static WifiSetupHelper getInstance() {
        if (instance == null) {
            instance = new WifiSetupHelper();

            // Register the helper with the shared request queue.
            DeviceRequestQueue.setSession(instance);
        }
        return instance;
    }

    @Override
    protected void handleError(Exception e) {
        AppLogger.logWiConnectError("Can't bind a network. " + e.getMessage());
    }

    protected void startManualSetup(final Activity activity) {
        stopSetup();
        ManualSetupActivity.start(activity);
    }

    @Override
    protected DeviceRequestQueue getWifiStatus() {
        return WifiConnectorProvider.getConnector(JuiceBoxApp.getInstance());
    }

    public WifiCredentials getSavedCredentials() {
        String wifiCredential = preferences.getString("WIFI_CREDENTIAL", "");
        return gson.fromJson(wifiCredential, WifiCredentials.class);
    }

    @Override
    protected void handleActivity(Activity activity) {
        Intent intent = new Intent(activity, IntroWiFiSetupActivity.class);
        activity.startActivity(intent);
    }

    public void saveCredentials(WifiCredentials credentials) {
        String json = gson.toJson(credentials);
        prefsEditor.putString("WIFI_CREDENTIAL", json);
        // commit writes synchronously, so the JSON is stored before this method returns.
        prefsEditor.commit();
    }
}
