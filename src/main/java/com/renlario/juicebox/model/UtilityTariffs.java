/*
 * Builds a utility with its tariffs from JSON, singly in parse or as a list under "items" in
 * parseList.
 */
package com.renlario.juicebox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityTariffs implements Serializable {
    private Utility utility;
    private List<Tariff> tariffs;

    public static UtilityTariffs parse(JSONObject json) throws JSONException {
        UtilityTariffs res = new UtilityTariffs();
        // The utility may be nested, {"utility":{...},"tariffs":[...]}, or flat,
        // {"utility_id":"u","utility_name":"n","tariffs":[...]}. Tariffs are always read from the
        // outer object.
        JSONObject jsonUtility = json.has("utility") ? json.getJSONObject("utility") : json;
        res.utility = new Utility(jsonUtility);
        res.tariffs = Tariff.parseTariffs(json);
        return res;
    }

    public static List<UtilityTariffs> parseList(JSONObject json) throws JSONException {
        List<UtilityTariffs> items = new ArrayList<>();
        JSONArray jsonitems = json.getJSONArray("items");
        for(int i = 0; i < jsonitems.length(); i++)
        {
            // An item missing utility_id, utility_name or its "tariffs" array throws JSONException
            // here. It is logged and left out of the list.
            try {
                JSONObject jsonitem = jsonitems.getJSONObject(i);
                items.add(UtilityTariffs.parse(jsonitem));
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
            }
        }
        return items;
    }

    public List<Tariff> getTariffs() {
        return tariffs;
    }

    public Utility getUtility() {
        return utility;
    }
}
