/*
 * Not-plugged-in notification setting under is_not_plugged_in_by. Besides the email and push flags
 * it carries a time value, which is read from the JSON when present, compared in equals, copied in
 * copyFrom and written back by toJsonBody.
 */
package com.renlario.juicebox.notification2;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;

import org.json.JSONException;
import org.json.JSONObject;

public class NotPluggedInNotification extends NotificationItem {

    /**
     * 22 * 60 = 1320, used when the JSON entry has no time field.
     */
    private final static Integer DEFAULT_TIME = 22 * 60;

    public NotPluggedInNotification(JSONObject parent) throws JSONException {
        super(parent);

        // Reads the same object the superclass constructor already read, so a missing key has
        // already thrown there.
        JSONObject json = parent.getJSONObject(this.getJsonKey());
        if (json.has("time")) {
            this.time = json.getInt("time");
        }
    }

    /**
     * This initializer runs after super() and before the rest of the constructor body, so the
     * default is set first and a parsed time replaces it.
     */
    private Integer time = DEFAULT_TIME;

    public void setTime(Integer time) {
        this.time = time;
    }

    @Override
    public String getTitle() {
        return BaseJuiceBoxApp.getInstance().getString(StringResources2.is_not_plugged_in_item_ev_is_not_plugged_in_by);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        if (!(o instanceof NotPluggedInNotification)) return false;
        NotPluggedInNotification that = (NotPluggedInNotification) o;

        // Equal only when super.equals finds the same flags and the other object is this type with
        // the same time.
        return this.time.equals(that.time);
    }

    @Override
    public JSONObject toJsonBody() throws JSONException {
        JSONObject result = super.toJsonBody();
        result.put("time", this.time);
        return result;
    }

    public Integer getTime() {
        return time;
    }

    @Override
    public void copyFrom(NotificationItem stopCharging) {
        // Copying from any other item type changes nothing, not even the email and push flags.
        if (!(stopCharging instanceof NotPluggedInNotification)) return;
        super.copyFrom(stopCharging);
        this.time = ((NotPluggedInNotification) stopCharging).getTime();
    }

    @Override
    protected String getJsonKey() {
        return "is_not_plugged_in_by";
    }
}
