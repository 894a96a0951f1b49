/*
 * Holds a WiFi network name and password that WifiSetupHelper turns into JSON with Gson and keeps
 * in shared preferences.
 */
package com.renlario.juicebox.wifiSetup;

import com.google.gson.annotations.SerializedName;

public class WifiCredentials {

    // Stored as JSON; the keys keep the saved format.
    @SerializedName("a")
    private String ssid;
    @SerializedName("b")
    private String password;

    public WifiCredentials(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }
}
