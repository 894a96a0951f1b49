/*
 * Back-online notification setting, read from and written to the is_back_online entry.
 * NotificationItem handles the email and push flags; this class adds only its key and a localized
 * title.
 */
package com.renlario.juicebox.notification2;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;

import org.json.JSONException;
import org.json.JSONObject;

public class BackOnlineNotification extends NotificationItem {

    public BackOnlineNotification(JSONObject parent) throws JSONException {
        super(parent);

    }

    @Override
    public String getTitle() {
        return BaseJuiceBoxApp.getInstance().getString(StringResources2.is_back_online_item_unit_is_back_online);
    }

    @Override
    protected String getJsonKey() {
        return "is_back_online";
    }
}
