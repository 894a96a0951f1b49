/*
 * Parses one tariff entry from JSON and writes it back under the same keys. parseTariffs builds a
 * list from a "tariffs" array and drops bad entries.
 */
package com.renlario.juicebox.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class Tariff implements Serializable {
    private String currencyIsoCode;
    private String externalId;
    private String tariffId;
    private String tariffName;
    private String uom;
    private String providerId;

    @SneakyThrows
    public Tariff(JSONObject json) {
        tariffId = json.getString("tariff_id");
        tariffName = json.getString("tariff_name");
        currencyIsoCode = json.optString("currency_iso_code");
        uom = json.optString("uom");
        externalId = json.optString("external_id");
        providerId = json.optString("provider_id");
    }

    public String getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getTariffId() {
        return tariffId;
    }

    public String getTariffName() {
        return tariffName;
    }

    public String getUom() {
        return uom;
    }

    /**
     * The constructor leaves no field null, so all six keys are written for a parsed Tariff.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.putOpt("tariff_id",tariffId)
            .putOpt("tariff_name",tariffName)
            .putOpt("currency_iso_code",currencyIsoCode)
            .putOpt("uom",uom)
            .putOpt("external_id",externalId)
            .putOpt("provider_id",providerId);
        return json;
    }

    /**
     * A missing "tariffs" array throws to the caller.
     */
    public static ArrayList<Tariff> parseTariffs(JSONObject json) throws JSONException {
        ArrayList<Tariff> res = new ArrayList<>();
        JSONArray jsontariffs = json.getJSONArray("tariffs");
        for(int i = 0; i < jsontariffs.length(); i++)
        {
            // An element that is not an object, or lacks tariff_id or tariff_name, is logged and
            // skipped. Given three entries where the second has no tariff_name, the list holds
            // two.
            try {
                JSONObject jsonTariff = jsontariffs.getJSONObject(i);
                res.add(new Tariff(jsonTariff));
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
            }
        }
        return res;
    }
}
