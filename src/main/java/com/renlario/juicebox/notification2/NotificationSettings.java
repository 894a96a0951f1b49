/*
 * Holds the six notification settings of a device, parsed from either the device object or its
 * nested notifications object. hasWrapper records which form was read, so toJson writes the same
 * shape back. update copies an edited item into the field of the same type, and equals compares
 * all six. parse wraps the constructor so that malformed input gives null instead of an exception.
 */
package com.renlario.juicebox.notification2;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettings {

    /**
     * Set when the input had a notifications wrapper. toJson then nests its output under that key
     * again.
     */
    boolean hasWrapper = false;

    public ChargingDelayedNotification getTouDelayed() {
        return touDelayed;
    }

    public BackOnlineNotification getBackOnline() {
        return backOnline;
    }

    public NotPluggedInNotification getNotPluggedIn() {
        return notPluggedIn;
    }

    public OfflineNotification getOffline() {
        return offline;
    }

    public StartChargingNotification getStartCharging() {
        return startCharging;
    }

    public StopChargingNotification getStopCharging() {
        return stopCharging;
    }

    protected StartChargingNotification startCharging;

    public NotificationSettings(JSONObject device) throws JSONException {
        // Without the wrapper, the six keys are read directly from the given object.
        if (device.has("notifications")) {
            device = device.getJSONObject("notifications");
            this.hasWrapper = true;
        }
        // Each constructor throws JSONException when its key or flags are missing, so all six
        // entries are required.
        this.startCharging = new StartChargingNotification(device);
        this.stopCharging = new StopChargingNotification(device);

        this.offline = new OfflineNotification(device);
        this.backOnline = new BackOnlineNotification(device);

        touDelayed = new ChargingDelayedNotification(device);
        notPluggedIn = new NotPluggedInNotification(device);
    }

    protected StopChargingNotification stopCharging;

    protected OfflineNotification offline;

    protected BackOnlineNotification backOnline;

    protected ChargingDelayedNotification touDelayed;

    protected NotPluggedInNotification notPluggedIn;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof NotificationSettings)) return false;
        NotificationSettings that = (NotificationSettings) o;

        // Each field is compared with its own equals, so the not-plugged-in time also counts.
        if (!this.startCharging.equals(that.startCharging)) return false;
        if (!this.stopCharging.equals(that.stopCharging)) return false;
        if (!this.offline.equals(that.offline)) return false;
        if ((!this.backOnline.equals(that.backOnline))) return false;
        if (!this.touDelayed.equals(that.touDelayed)) return false;
        if (!this.notPluggedIn.equals(that.notPluggedIn)) return false;

        return true;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Writes each item's body under its key, as each item's own toJson would, but collects all
        // six in one object.
        json.put("charging_delayed_due_to_ToU", this.touDelayed.toJsonBody());
        json.put("start_charging", this.startCharging.toJsonBody());
        json.put("stop_charging", this.stopCharging.toJsonBody());
        json.put("is_offline", this.offline.toJsonBody());
        json.put("is_back_online", this.backOnline.toJsonBody());
        json.put("is_not_plugged_in_by", this.notPluggedIn.toJsonBody());
        // Example: input shaped as {notifications: {...}} sets hasWrapper, so the output is again
        // {notifications: {...}}.
        if (this.hasWrapper) {
            JSONObject wrapper = new JSONObject();
            wrapper.put("notifications", json);
            json = wrapper;
        }
        return json;
    }

    public void update(NotificationItem item) {
        // None of these six classes extends another, so the order of the checks does not matter.
        // An item of any other type changes nothing.
        if (item instanceof StopChargingNotification) {
            this.getStopCharging().copyFrom(item);
        } else if (item instanceof StartChargingNotification) {
            this.getStartCharging().copyFrom(item);
        } else if (item instanceof NotPluggedInNotification) {
            this.getNotPluggedIn().copyFrom(item);
        } else if (item instanceof BackOnlineNotification) {
            this.getBackOnline().copyFrom(item);
        } else if (item instanceof OfflineNotification) {
            this.getOffline().copyFrom(item);
        } else if (item instanceof ChargingDelayedNotification) {
            this.getTouDelayed().copyFrom(item);
        }

    }

    // Returns null when the response is missing or malformed.
    public static NotificationSettings parse(JSONObject response) {
        NotificationSettings notificationSettings = null;
        if (response != null) {
            try {
                notificationSettings = new NotificationSettings(response);
            } catch (JSONException e) {
            }
        }
        return notificationSettings;
    }
}
