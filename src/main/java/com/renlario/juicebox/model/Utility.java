/*
 * Holds a utility's id and name, both required when parsing from JSON.
 */
package com.renlario.juicebox.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class Utility implements Serializable {
    private String utilityId;
    private String utilityName;

    @SneakyThrows
    public Utility(JSONObject json) {
        utilityId = json.getString("utility_id");
        utilityName = json.getString("utility_name");
    }

    public String getUtilityId() {
        return utilityId;
    }

    public String getUtilityName() {
        return utilityName;
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.putOpt("utility_id",utilityId)
                .putOpt("utility_name",utilityName);
        return json;
    }
}
