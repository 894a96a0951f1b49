/*
 * Account-level client for one server: each call builds a small JSON body and passes it to
 * ServerClient.sendRequest with a function name and the stored page URL, then turns the reply into
 * model objects. The nested subclass supplies a fixed id and two endpoint URLs built by
 * ApiEndpoint, so ApiEndpoint.configure must run before it is constructed. openSession hands the
 * second URL (apiKey) to a UnitClient for per-charger calls. isPreferred compares two servers by
 * id and timestamp.
 */
package com.renlario.juicebox.network;

import android.util.Log;

import com.renlario.juicebox.model.JuiceBoxException;
import com.renlario.juicebox.model.LastPing;
import com.renlario.juicebox.model.StringPair;
import com.renlario.juicebox.model.UnitInfo;
import com.renlario.juicebox.model.ServerSettings;
import com.renlario.juicebox.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultServerApi implements ServerApi
{
    public static class AzureServerApi extends DefaultServerApi
    {
        public AzureServerApi()
        {
            super("trid.http.azure", "Azure server", ApiEndpoint.urlFor("box_pin"), ApiEndpoint.urlFor("box_api_secure"));
        }
    }

    /**
     * pageUrl is the endpoint for every request made here; apiKey is only forwarded to UnitClient
     * by openSession.
     */
    public DefaultServerApi(String id, String name, String pageUrl, String apiKey)
    {
        this.id = id;
        this.name = name;
        this.pageUrl = pageUrl;
        this.apiKey = apiKey;
    }


    @Override
    public String getServerUrl()
    {
        // Returns the id, not pageUrl; units are labelled with this value, and isPreferred and
        // supportsCommand compare it.
        return id;
    }

    @Override
    public void updateSetting(String pushState, String tokenToReturn)
            throws JuiceBoxException, JSONException
    {
        JSONObject payload = new JSONObject();

        // pushState goes into the body, while tokenToReturn is passed as the request's token
        // argument.
        payload.put("push_token", pushState);

        ServerClient.sendRequest(pageUrl, payload, "register_pushes", tokenToReturn, null);
    }

    @Override
    public LastPing fetchChargerInfo(String identify)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject().put("ID", identify);
        AppLogger.logRequest("check_device " + parameters.toString(), true);
        // Uses the token stored by setSessionToken, which stays null until that method is called.
        JSONObject object = ServerClient.sendRequest(pageUrl, parameters, "check_device", sessionToken, null);
        AppLogger.logWiConnectResponse(object.toString());
        return LastPing.parse(object);

    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public JSONObject getUserInfo()
            throws JuiceBoxException, JSONException
    {
        JSONObject params = new JSONObject();
        JSONObject object = ServerClient.sendRequest(pageUrl, params, "get_car_models", null, null);
        Log.d("GET_CAR_METHOD_CALL ",object.toString(2));
        return object;
    }

    @Override
    public UnitInfo[] getChargers()
            throws JuiceBoxException, JSONException
    {
        AppLogger.logRequest("get_units_byIP", true);
        // The body carries sec_since 300; a reply without "units" yields an empty array.
        JSONObject res = ServerClient.sendRequest(pageUrl, new JSONObject().put("sec_since", 300), "get_units_byIP", null, null);
        AppLogger.logWiConnectResponse(res.toString());
        JSONArray array = res.optJSONArray("units");

        // A response without "units" yields an empty array.
        if (array == null)
        {
            return new UnitInfo[0];
        }

        UnitInfo[] boxes = new UnitInfo[array.length()];
        for (int i = 0; i != boxes.length; i++)
        {
            boxes[i] = UnitInfo.fromPingJson(array.getJSONObject(i));
            // Each unit is labelled with this server's id.
            boxes[i].label = getServerUrl();
        }

        return boxes;
    }

    public ServerApi setSessionToken(String sessionToken)
    {
        this.sessionToken = sessionToken;
        return this;
    }

    @Override
    public boolean supportsCommand(ServerApi.ApiCommand command)
    {
        switch (command)
        {
            case GET_TIME_ZONES:
                // GET_TIME_ZONES is the only command that can return true, and only when the id is
                // not "trid.http.perl"; every other command falls through to false.
                return !getServerUrl().equals("trid.http.perl");

        }

        return false;
    }

    @Override
    public ServerSettings getSettings()
            throws JuiceBoxException
    {
        JSONObject parameters = new JSONObject();
        JSONObject object = ServerClient.sendRequest(pageUrl, parameters, "get_server_info",null, null);
        // A null reply yields null rather than a ServerSettings.
        return object != null ? new ServerSettings(object) : null;
    }

    @Override
    public JSONArray getTimeZones() throws JuiceBoxException
    {
        JSONObject res = ServerClient.sendRequest(pageUrl, new JSONObject(), "get_timezones", null, null);
        // Null when the reply has no "timezones" array.
        return res.optJSONArray("timezones");
    }


    @Override
    public UnitInfo[] listChargers(String userId)
            throws JuiceBoxException, JSONException
    {
        // userId is passed as the token argument, with an empty body.
        JSONObject res = ServerClient.sendRequest(pageUrl, new JSONObject(), "get_account_units", userId, null);
        JSONArray array = res.optJSONArray("units");

        if (array == null)
        {
            return new UnitInfo[0];
        }

        UnitInfo[] units = new UnitInfo[array.length()];
        for (int i = 0; i != units.length; i++)
        {
            units[i] = UnitInfo.fromJson(array.getJSONObject(i));
            units[i].label = getServerUrl();
        }

        return units;
    }

    @Override
    public ChargerSession openSession(String identity, StringPair returner)
    {
        // The pair's first value becomes UnitClient's token and its second the device name;
        // returner must be non-null.
        return new UnitClient(identity, returner.first, returner.second, pageUrl, apiKey);
    }

    /**
     * Returns whether older should win over current. A null older gives false and a null current
     * gives true. If older has the subclass's fixed id, it wins only when ts2 exceeds ts1 by more
     * than 14400, e.g. ts1=0, ts2=20000 gives true. If only current has that id, older wins unless
     * current leads by 14400 or more, e.g. ts1=10000, ts2=0 gives true because 10000 < 14400.
     * Otherwise the later timestamp wins.
     */
    public static boolean isPreferred(ServerApi current, long ts1, ServerApi older, long ts2)
    {
        if (older == null)
        {
            return false;
        }

        if (current == null)
        {
            return true;
        }

        if (older.getServerUrl().equals("trid.http.azure"))
        {
            return ts2 - ts1 > 4 * 3600;
        }
        if (current.getServerUrl().equals("trid.http.azure"))
        {
            return ts1 - ts2 < 4 * 3600;
        }

        return ts2 > ts1;
    }

    public final String pageUrl;
    public final String apiKey;
    private final String id;
    private final String name;
    /**
     * The only mutable field; set by setSessionToken and read only by fetchChargerInfo.
     */
    private String sessionToken;
}
