/*
 * Pairs a Utility with a Tariff so both serialize together under "utility" and "tariff".
 */
package com.renlario.juicebox.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilityTariffPair {

    public UtilityTariffPair(Utility utility,Tariff tariff)
    {
        this.utility = utility;
        this.tariff = tariff;
    }

    private Utility utility;
    private Tariff tariff;

    /**
     * Either constructor argument being null makes this throw NullPointerException.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.putOpt("utility",utility.toJson());
        json.putOpt("tariff",tariff.toJson());
        return json;
    }
}
