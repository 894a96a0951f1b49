// Stand-in for Google Analytics v4 com.google.android.gms.analytics.Tracker (play-services-analytics-impl,
// not served): send() adds the tracking id and the screen name set before to the hit map, logs it and keeps
// it in memory (getSentHits), instead of sending it to Google.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private volatile String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sent with every later hit, as &cd. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        synchronized (sentHits) {
            sentHits.add(hit);
        }
        Log.i("GAv4", "hit " + hit);
    }

    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
