/*
 * Per-charger session that turns each operation into one server request. There are two paths.
 * call() posts to pageUrl with the constructor's token and is used by the add, share, pair and
 * reset flows. post() posts to the apiKey URL with that token plus a session token set later by
 * rename. Replies are parsed into model objects or, for most setters, ignored with true returned.
 * handleRemove and handleUpdate drive a multi-step exchange by reading and rewriting a
 * caller-owned StatusRecord on each call.
 */
package com.renlario.juicebox.network;

import android.util.Log;

import com.renlario.juicebox.model.BoxSettings;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.ChargePoint;
import com.renlario.juicebox.model.ChargeSchedule;
import com.renlario.juicebox.model.ChargingSession;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.JuiceBoxException;
import com.renlario.juicebox.model.ModelInfo;
import com.renlario.juicebox.model.PointSeries;
import com.renlario.juicebox.model.ProgressRequestBody;
import com.renlario.juicebox.model.RegistrationForm;
import com.renlario.juicebox.model.StatusRecord;
import com.renlario.juicebox.model.StringPair2;
import com.renlario.juicebox.model.UtilityTariffPair;
import com.renlario.juicebox.model.UtilityTariffs;
import com.renlario.juicebox.notification2.NotificationSettings;
import com.renlario.juicebox.util.AppLogger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitClient implements ServerApi.ChargerSession
{
    /**
     * Argument order matters: display is stored as token, which is sent with every request, and
     * box is stored as deviceName.
     */
    public UnitClient(String identifier, String display, String box, String pageUrl, String apiKey)
    {
        this.id = identifier;
        this.token = display;
        this.deviceName = box;
        this.pageUrl = pageUrl;
        this.apiKey = apiKey;
    }

    @Override
    public String readValue (final String boxToAdd)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        parameters.put("ID", boxToAdd);
        parameters.put("device_name", deviceName);
        AppLogger.logRequest("add_unit  " +parameters.toString(), true);
        // Goes through call(), so no session token is involved.
        JSONObject object = call(parameters, "add_unit");
        // The reply is logged with "token" removed, and then that same field is returned;
        // getString throws JSONException if it is missing.
        AppLogger.logWiConnectResponse(redact(object, "token"));
        return object.getString("token");
    }

    @Override
    public boolean handleRemove(StatusRecord step)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();

        // The session is sent only once a previous step has supplied one, so the first step goes
        // without it.
        if (step.value != null)
        {
            parameters.put("session", step.value);
        }
        parameters.put("pin", step.name);
        parameters.put("step", step.priority);
        parameters.put("ID", id);

        JSONObject o = call(parameters, "reset_pin");
        // The reply drives the next round. A missing next_step becomes -1, and a negative step
        // sets enabled to mark the flow finished. session keeps its old value if absent. label
        // becomes the server's user_message, or an empty string when there is none.
        step.priority = o.optInt("next_step", -1);
        step.enabled = step.priority < 0;
        step.value = o.optString("session", step.value);
        step.label = o.optString("user_message");

        // Always true; failures surface only as exceptions.
        return true;
    }

    @Override
    public JSONObject getSnapshot()
            throws JuiceBoxException
    {
        return post(new JSONObject(), "get_program_signup_info");
    }

    @Override
    public JSONObject fetchDetails(String mode)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        parameters.put("ID", mode);
        return post(parameters, "get_utilitybill_url");
    }

    @Override
    public ChargingSession.SessionList getSchedule(String continuityToken)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        if (continuityToken != null)
        {
            // continuity_token is sent only when non-null; otherwise the body is empty.
            parameters.put("continuity_token", continuityToken);
        }

        return ChargingSession.parseSessions(post(parameters, "get_history"));
    }

    @Override
    public Boolean isPlugged()
            throws JuiceBoxException
    {
        JSONObject parameters = new JSONObject();
        AppLogger.logRequest("add_account_unit", true);
        // Sends add_account_unit with an empty body; the reply is only logged, and true is
        // returned whatever it contains.
        JSONObject object = post(parameters, "add_account_unit");
        AppLogger.logWiConnectResponse(object != null ? object.toString() : "null res");
        return true;
    }

    @Override
    public void rename(String token)
    {
        // Stores the session token that post() sends; until this is called, post() passes null.
        this.sessionToken = token;
    }

    @Override
    public BoxStatus getState()
            throws JuiceBoxException
    {
        try {
            return BoxStatus.fromJson(post(new JSONObject(), "get_state"));
        }
        catch(JuiceBoxException jbEx)
        {
            // A connection failure gets exactly one retry; a second failure, or any other error
            // code, propagates.
            if(jbEx.getCode() == JuiceBoxException.ERROR_CANNOT_CONNECT)
            {
                return BoxStatus.fromJson(post(new JSONObject(), "get_state"));
            }
            else
            {
                throw jbEx;
            }
        }
    }

    @Override
    public String getFirmwareVersion()
            throws JuiceBoxException, JSONException
    {
        // Returns the "pin" field of the reply; getString throws JSONException if it is missing.
        return post(new JSONObject(), "get_share_pin").getString("pin");
    }

    @Override
    public String getPreference(final String setting)
            throws JuiceBoxException, JSONException
    {
        final JSONObject parameters = new JSONObject();
        parameters.put("pin", setting);
        parameters.put("ID", id);
        parameters.put("device_name", deviceName);
        // The pin is removed from the logged request and the token from the logged reply.
        AppLogger.logRequest("share_device: " +redact(parameters, "pin"), true);
        JSONObject object = call(parameters, "share_device");
        AppLogger.logWiConnectResponse("share_device: " +redact(object, "token"));
        return object.getString("token");
    }

    @Override
    public String getHash(String profileId)
            throws JuiceBoxException, JSONException
    {
        final JSONObject parameters = new JSONObject();
        parameters.put("pin", profileId);
        parameters.put("ID", id);
        parameters.put("device_name", deviceName);
        JSONObject object = call(parameters, "pair_device");
        // Unlike getPreference, a missing token yields null instead of an exception.
        return object.optString("token", null);
    }

    @Override
    public Boolean isRegistered(String tariff)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        parameters.put("garage_id", tariff);
        // The reply is ignored; true means only that the request did not throw.
        post(parameters, "set_garage");
        return true;
    }

    @Override
    public PointSeries getDetails(String rate)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();

        if (rate != null)
        {
            parameters.put("session_id", rate);
        }
        // Same get_plot request as getProfile but for the "power" attribute, with 500 intervals
        // and session_id only when rate is non-null.
        parameters.put("attribute", "power");
        parameters.put("intervals", 500);

        return ChargePoint.parseSeries(
                post(parameters, "get_plot"));
    }

    @Override
    public Boolean isSupported(String supported)
            throws JuiceBoxException, JSONException
    {
        JSONObject object = new JSONObject();
        object.put("car_id", supported);
        JSONObject parameters = new JSONObject();
        parameters.put("info", object);
        // car_id is nested under "info"; isReady sends the same function with an empty info
        // object.
        post(parameters, "select_car");
        return true;
    }

    @Override
    public NotificationSettings getNotificationSettings()
            throws JuiceBoxException, JSONException
    {
        return new NotificationSettings(post(new JSONObject(), "get_notifications"));
    }

    @Override
    public PointSeries getProfile(String token)
            throws JuiceBoxException, JSONException
    {
        final JSONObject parameters = new JSONObject();

        // Same request shape as getDetails, with the tariff_cost attribute.
        parameters.put("attribute", "tariff_cost");
        parameters.put("intervals", 500);

        if (token != null)
        {
            parameters.put("session_id", token);
        }

        return ChargePoint.parseSeries(
                post(parameters, "get_plot"));
    }

    @Override
    public ChargeSchedule getConfig()
            throws JuiceBoxException
    {

        return ChargeSchedule.fromJson(
                post(new JSONObject(),"get_schedule"));
    }

    @Override
    public Boolean isCharging()
            throws JuiceBoxException
    {
        // optBoolean yields false when is_activated is absent.
        return post(new JSONObject(), "get_tariff_optimization_info").optBoolean("is_activated");
    }

    @Override
    public Boolean verifyToken(String identity)
            throws Exception
    {
        // A ModelInfo carrying only the car id is serialized with toCarJson to name the car in the
        // delete_car request.
        ModelInfo info = new ModelInfo();
        info.setCarId(identity);
        JSONObject object = new JSONObject();
        object.put("info", info.toCarJson());
        post(object, "delete_car");
        return true;
    }

    @Override
    public List<UtilityTariffs> getHistory()
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        // Always asks for the "Residential" service's tariffs.
        parameters.put("service_name", "Residential");
        return UtilityTariffs.parseList(
                post(parameters, "get_location_tariffs"));
    }

    @Override
    public Boolean isOnline()
            throws JuiceBoxException
    {
        // Empty body; true is returned whenever the request does not throw.
        post(new JSONObject(), "delete_account_unit");
        return true;
    }

    @Override
    public Device getAlert() throws JuiceBoxException
    {
        return Device.fromJson(post(new JSONObject(), "get_info"));
    }

    @Override
    public JSONObject uploadFile(File file, String path, ProgressRequestBody.ProgressListener listener)
            throws JuiceBoxException, JSONException
    {
        // Bypasses post() and both tokens: ServerClient.uploadFile gets only the path, file and
        // listener, and toString(2) for the log can throw JSONException.
        JSONObject json = ServerClient.uploadFile(path, file,listener);
        Log.d("UPLOAD_METHOD_CALL",json.toString(2));
        return json;
    }

    @Override
    public void unsubscribe(ModelInfo carType)
            throws Exception
    {
        JSONObject parameters = new JSONObject();
        // add_car serializes with toModelJson, whereas subscribe's update_car and verifyToken use
        // toCarJson.
        parameters.put("info", carType.toModelJson());
        post(parameters, "add_car");
    }

    @Override
    public JSONObject sendRequest(NotificationSettings event)
            throws JuiceBoxException, JSONException
    {
        return post(event.toJson(), "set_notifications");
    }

    @Override
    public boolean handleUpdate(StatusRecord step)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();

        // Same step protocol as handleRemove, but for reset_ownership and without a pin.
        if (step.value != null)
        {
            parameters.put("session", step.value);
        }
        parameters.put("step", step.priority);
        parameters.put("ID", id);

        JSONObject o = call(parameters, "reset_ownership");
        step.priority = o.optInt("next_step", -1);
        step.enabled = step.priority < 0;
        step.value = o.optString("session", step.value);
        step.label = o.optString("user_message");

        return true;
    }

    @Override
    public void destroy()
    {

    }

    @Override
    public Boolean isReady()
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        // An empty info object, sent to the same select_car function that isSupported fills with a
        // car_id.
        JSONObject object = new JSONObject();
        parameters.put("info", object);
        post(parameters, "select_car");
        return true;
    }

    @Override
    public Boolean setActive(boolean state)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        parameters.put("is_activated", state);
        post(parameters, "set_tariff_optimization_info");
        return true;
    }

    @Override
    public JSONObject fetchStatus(String termID)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        parameters.put("ID",termID);
        return post(parameters, "delete_program_signup_info");
    }

    @Override
    public JSONObject sendCommand(RegistrationForm settings, LinkedList<StringPair2> images)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        JSONObject object = settings.toJson();
        JSONArray base64 = new JSONArray();
        for (int i = 0; i < images.size(); i++)
        {
            // Only each pair's second value is sent, kept in list order; images must be non-null,
            // and an empty list sends an empty array.
            base64.put(i, images.get(i).getSecond());
        }
        object.put("images", base64);
        parameters.put("userinfo", object);
        return post(parameters, "set_program_signup_info");
    }

    /**
     * Sends to pageUrl with the fixed token and a null session token, so these flows do not depend
     * on rename having been called.
     */
    private JSONObject  call(JSONObject parameters, String function)
            throws JuiceBoxException
    {
        return ServerClient.sendRequest(pageUrl, parameters, function, token, null);
    }

    protected JSONObject post(JSONObject parameters, String function)
            throws JuiceBoxException
    {
        // Every charger operation except the call() flows and uploadFile goes through here, with
        // the apiKey URL and both tokens.
        return ServerClient.sendRequest(apiKey, parameters, function, token, sessionToken);
    }

    /** Returns the JSON text of a copy of the object without the given (secret) key, for logging */
    private static String redact(JSONObject object, String key)
            throws JSONException
    {
        // Round-trips through text so that removing the key leaves the caller's object untouched.
        JSONObject copy = new JSONObject(object.toString());
        copy.remove(key);
        return copy.toString();
    }

    @Override
    public boolean handleAlert(Device notify) throws JuiceBoxException
    {
        post(notify.toJson(true), "set_info");
        return true;
    }

    @Override
    public boolean setEnabled(boolean enabled) throws JuiceBoxException, JSONException
    {
        // Shares set_override with handleEvent but sends only the override flag.
        post(new JSONObject().put("override", enabled), "set_override");
        return true;
    }

    @Override
    public boolean handleEvent(BoxSettings settings) throws JuiceBoxException, JSONException
    {
        JSONObject object = new JSONObject();
        // Only non-null fields are sent, each converted with intValue: current becomes
        // override_time, seconds becomes energy_at_plugin and timeout becomes energy_to_add. With
        // all three null, the body is empty.
        if (settings.current != null)
        {
            object.put("override_time", settings.current.intValue());
        }
        if (settings.seconds != null)
        {
            object.put("energy_at_plugin", settings.seconds.intValue());
        }
        if (settings.timeout != null)
        {
            object.put("energy_to_add", settings.timeout.intValue());
        }
        post(object, "set_override");
        return true;
    }

    @Override
    public boolean handleMessage(ChargeSchedule config)
            throws JuiceBoxException
    {
        post(config.toJson(), "set_schedule");
        return true;
    }

    @Override
    public void subscribe(ModelInfo carType)
            throws Exception
    {
        JSONObject parameters = new JSONObject();
        parameters.put("info", carType.toCarJson());
        post(parameters, "update_car");
    }

    @Override
    public Boolean authenticate(UtilityTariffPair pair)
            throws JuiceBoxException, JSONException
    {
        JSONObject parameters = new JSONObject();
        // pair.toJson is nested under utility_tariff.
        parameters.put("utility_tariff", pair.toJson());
        post(parameters, "set_tariff");
        return true;
    }

    private final String id;
    private final String pageUrl;
    private final String apiKey;

    /**
     * The only mutable field; written by rename and read by post.
     */
    private String sessionToken;

    /**
     * Fixed at construction and sent on every request by both call and post.
     */
    private final String token;
    private final String deviceName;
}
