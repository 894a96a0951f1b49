package com.renlario.juicebox.model;

import org.json.JSONObject;

import com.renlario.juicebox.util.JsonUtils;

public class LastPing {
    public static LastPing parse(JSONObject json) {
        LastPing res = new LastPing();
        json.optString("ID", null);
        JsonUtils.optFlag(json, !json.has("secured_box") ? "secured" : "secured_box", false);
        // Only time_last_ping is kept; optLong gives 0 when the key is absent.
        res.lastPingTime = json.optLong("time_last_ping");
        return res;
    }

    public long lastPingTime;
}
