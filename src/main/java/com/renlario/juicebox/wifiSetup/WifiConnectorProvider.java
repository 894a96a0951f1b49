package com.renlario.juicebox.wifiSetup;

import android.content.Context;

import com.renlario.juicebox.util.system.DeviceRequestQueue;

/**
 * A single place for fragments and the helper to get the request queue, so they all obtain it the
 * same way.
 */
public class WifiConnectorProvider {

    /**
     * Get the shared request queue used to connect over WiFi.
     *
     * @param context The context used to obtain the queue.
     * @return The request queue.
     */
    public static DeviceRequestQueue getConnector(Context context) {
        return DeviceRequestQueue.getInstance(context);
    }
}
