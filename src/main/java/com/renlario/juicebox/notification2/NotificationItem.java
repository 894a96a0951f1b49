/*
 * Base for one notification setting with email and push flags. Each subclass names its JSON key
 * through getJsonKey. The constructor reads that key's object from the parent, toJson and
 * toJsonBody write it back, and getDescription turns the flags into a localized summary.
 */
package com.renlario.juicebox.notification2;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class NotificationItem {

    private boolean email;
    private boolean push;

    protected abstract String getJsonKey();

    public NotificationItem(JSONObject parent) throws JSONException {
        // getJsonKey is called here before subclass fields are initialized, so overrides must
        // return a constant and must not read instance fields.
        JSONObject json = parent.getJSONObject(getJsonKey());
        // getBoolean throws JSONException when either flag is missing, so a partial entry makes
        // the whole item fail.
        this.email = json.getBoolean("email");
        this.push = json.getBoolean("push");
    }

    abstract public String getTitle();

    public void setEmail(boolean b) {
        this.email = b;
    }

    public String getDescription() {
        // Both flags off gives an empty string and both on gives the combined text. Otherwise the
        // text names whichever single flag is set.
        if (!this.isEnabled()) {
            return "";
        } else if (this.email && this.push) {
            return BaseJuiceBoxApp.getInstance().getString(StringResources2.base_notification_item_email_push);
        } else {
            return this.email ? BaseJuiceBoxApp.getInstance().getString(StringResources2.base_notification_item_email) : BaseJuiceBoxApp.getInstance().getString(
                    StringResources2.base_notification_item_push);
        }
    }

    public boolean isEmail() {
        return this.email;
    }


    public boolean isPush() {
        return push;
    }

    /**
     * Compares only the two flags and accepts any NotificationItem, so items of different
     * subclasses with the same flags pass here. Subclasses add their own checks on top.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof NotificationItem)) return false;

        NotificationItem that = (NotificationItem) o;

        if (this.email != that.email) return false;
        if (this.push != that.push) return false;
        return true;
    }

    public boolean isEnabled() {
        return this.email || this.push;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(this.getJsonKey(), this.toJsonBody());
        return result;
    }

    public JSONObject toJsonBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("email", this.email);
        json.put("push", this.push);
        return json;
    }

    /**
     * Copies only the flags; subclasses with more state copy the rest themselves.
     */
    public void copyFrom(NotificationItem item) {
        this.email = item.email;
        this.push = item.push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }


}
