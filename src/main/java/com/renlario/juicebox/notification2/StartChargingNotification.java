/*
 * Start-charging notification setting under the start_charging entry. NotificationItem handles the
 * email and push flags; this class supplies only the key and a localized title.
 */
package com.renlario.juicebox.notification2;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;

import org.json.JSONException;
import org.json.JSONObject;

public class StartChargingNotification extends NotificationItem {

    @Override
    protected String getJsonKey() {
        return "start_charging";
    }

    public StartChargingNotification(JSONObject parent) throws JSONException {
        super(parent);
    }

    @Override
    public String getTitle() {
        return BaseJuiceBoxApp.getInstance().getString(StringResources2.notification_item_title_field_text);
    }
}
