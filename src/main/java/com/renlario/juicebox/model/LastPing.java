/*
 * Holds the time_last_ping value; parse sets it to 0 when the key is missing.
 */
package com.renlario.juicebox.model;

import org.json.JSONObject;

public class LastPing {
    public static LastPing parse(JSONObject json) {
        LastPing res = new LastPing();
        res.lastPingTime = json.optLong("time_last_ping");
        return res;
    }

    public long lastPingTime;
}
