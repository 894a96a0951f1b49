/*
 * Maps the account-level notice blocks of a JSON object onto optional Notice fields and writes
 * them back under the same keys. Each Notice holds a message and an activation URL. The
 * constructor and toJson use matching keys, so toJson output can be passed back into the
 * constructor. A field stays null when its key was absent, and the getters and hasActivationUrl
 * treat null as "no such notice".
 */
package com.renlario.juicebox.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings {

    /**
     * A null argument returns at once and leaves every field, inputPowerType included, null.
     */
    public AccountSettings(JSONObject json) {
        if (json == null) {
            return;
        }

        // A key that is present but holds no JSON object still yields a non-null Notice, because
        // optJSONObject gives null and Notice(null) builds one with no message or URL.
        if (json.has("set_tou")) {
            tou = new Notice(json.optJSONObject("set_tou"));
        }
        if (json.has("set_notifications")) {
            notifications = new Notice(json.optJSONObject("set_notifications"));
        }
        if (json.has("set_override")) {
            override = new Notice(json.optJSONObject("set_override"));
        }
        if (json.has("history")) {
            history = new Notice(json.optJSONObject("history"));
        }
        if (json.has("get_share_pin")) {
            sharePin = new Notice(json.optJSONObject("get_share_pin"));
        }
        if (json.has("set_min_charge")) {
            minCharge = new Notice(json.optJSONObject("set_min_charge"));
        }
        // Unlike the other blocks this is built without a has check, so after a non-null json it
        // is never null; a missing key gives an empty Notice.
        inputPowerType = new Notice(json.optJSONObject("change_input_power_type"));
    }

    private Notice tou;
    private Notice notifications;
    private Notice override;
    private Notice history;
    private Notice sharePin;
    private Notice minCharge;
    private Notice inputPowerType;

    public Notice getOverride() {
        return override;
    }

    public Notice getSharePin() {
        return sharePin;
    }

    public Notice getHistory() {
        return history;
    }

    public Notice getMinCharge() {
        return minCharge;
    }

    public Notice getNotifications() {
        return notifications;
    }

    public Notice getTou() {
        return tou;
    }

    public boolean hasMinCharge()
    {
        return getMinCharge() != null;
    }

    /**
     * Only the tou, notifications and override notices are examined; history, sharePin, minCharge
     * and inputPowerType never make this true. The loop stops at the first notice whose URL is
     * non-null and non-empty, so a tou with URL "" and an override with URL "x" gives true.
     */
    public boolean hasActivationUrl()
    {
        boolean result = false;
        if ((tou != null) || (notifications != null) || (override != null))
        {
            List<Notice> items = new ArrayList<>(Arrays.asList(tou, notifications, override));
            for(Notice notice : items)
            {
                if ( (notice != null) && (notice.getActivationUrl() != null) && (!notice.getActivationUrl().isEmpty())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Null fields are left out. A non-null Notice always writes an object, even an empty one,
     * because Notice.toJson never returns null.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if (tou != null) {
            try {
                object.putOpt("set_tou", tou.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (notifications != null) {
            try {
                object.putOpt("set_notifications", notifications.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (override != null) {
            try {
                object.putOpt("set_override", override.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (history != null) {
            try {
                object.putOpt("history", history.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (sharePin != null) {
            try {
                object.putOpt("get_share_pin", sharePin.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (inputPowerType != null) {
            try {
                object.put("change_input_power_type", inputPowerType.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (minCharge != null) {
            try {
                object.put("set_min_charge", minCharge.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * A message and an activation URL, either of which stays null when its key is missing from the
     * source object.
     */
    public static class Notice {
        public Notice(JSONObject json) {
            if (json == null) {
                return;
            }

            if (json.has("message")) {
                message = json.optString("message");
            }
            if (json.has("activation_url")) {
                activationUrl = json.optString("activation_url");
            }
        }

        private String activationUrl;
        private String message;

        public String getActivationUrl() {
            return activationUrl;
        }

        public String getMessage() {
            return message;
        }

        /**
         * putOpt skips null values, so a field absent on input is also absent in the output
         * object.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.putOpt("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                object.putOpt("activation_url", activationUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object;
        }
    }
}
