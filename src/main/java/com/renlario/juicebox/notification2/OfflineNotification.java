/*
 * Offline notification setting under the is_offline entry. NotificationItem handles the email and
 * push flags; this class adds only its key and a localized title.
 */
package com.renlario.juicebox.notification2;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineNotification extends NotificationItem {

    public OfflineNotification(JSONObject parent) throws JSONException {
        super(parent);

    }

    @Override
    public String getTitle() {
        return BaseJuiceBoxApp.getInstance().getString(StringResources2.is_offline_item_unit_offline);
    }

    @Override
    protected String getJsonKey() {
        return "is_offline";
    }
}
