/*
 * Stop-charging notification setting under the stop_charging entry. NotificationItem handles the
 * email and push flags; this class adds only its key and a localized title.
 */
package com.renlario.juicebox.notification2;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;

import org.json.JSONException;
import org.json.JSONObject;

public class StopChargingNotification extends NotificationItem {

    @Override
    protected String getJsonKey() {
        return "stop_charging";
    }

    public StopChargingNotification(JSONObject parent) throws JSONException {
        super(parent);
    }


    @Override
    public String getTitle() {
        return BaseJuiceBoxApp.getInstance().getString(StringResources2.start_charging_item_charging_stop);
    }
}
