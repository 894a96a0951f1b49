/*
 * Charging-delayed notification setting, kept under the charging_delayed_due_to_ToU entry.
 * NotificationItem handles the email and push flags; this class supplies only the key and a
 * localized title.
 */
package com.renlario.juicebox.notification2;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargingDelayedNotification extends NotificationItem {

    public ChargingDelayedNotification(JSONObject parent) throws JSONException {
        super(parent);
    }

    @Override
    protected String getJsonKey() {
        return "charging_delayed_due_to_ToU";
    }

    @Override
    public String getTitle() {
        return BaseJuiceBoxApp.getInstance().getString(StringResources2.charging_delayed_item_charging_delayed_due_to_to_u);
    }

}
