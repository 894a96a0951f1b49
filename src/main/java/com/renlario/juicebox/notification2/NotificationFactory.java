/*
 * Picks the notification type from the first matching key, checked in a fixed order, and builds it
 * from the same object. An object holding several keys therefore yields only the earliest match,
 * for example start_charging before stop_charging. Returns null when no known key is present.
 */
package com.renlario.juicebox.notification2;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFactory {

    public static NotificationItem create(JSONObject json) throws JSONException {

        if (json.has("start_charging")) {
            return new StartChargingNotification(json);
        }

        if (json.has("stop_charging")) {
            return new StopChargingNotification(json);
        }

        if (json.has("charging_delayed_due_to_ToU")) {
            return new ChargingDelayedNotification(json);
        }


        if (json.has("is_back_online")) {
            return new BackOnlineNotification(json);
        }

        if (json.has("is_not_plugged_in_by")) {
            return new NotPluggedInNotification(json);
        }

        if (json.has("is_offline")) {
            return new OfflineNotification(json);
        }

        return null;
    }
}
