/*
 * Declares the contract for talking to a charger server: account-level calls such as user info,
 * charger lists, time zones and server settings, plus a nested ChargerSession for per-charger
 * work. A caller gets a ChargerSession from openSession with a charger id and a StringPair, then
 * calls its methods; destroy is the session's teardown call. supportsCommand lets callers test an
 * ApiCommand, whose only constant is GET_TIME_ZONES, before relying on it. Most calls report
 * server or transport failures as JuiceBoxException, and those that parse JSON also declare
 * JSONException.
 */
package com.renlario.juicebox.network;

import com.renlario.juicebox.model.BoxSettings;
import com.renlario.juicebox.model.ChargeSchedule;
import com.renlario.juicebox.model.UnitInfo;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.StatusRecord;
import com.renlario.juicebox.model.ProgressRequestBody;
import com.renlario.juicebox.model.ModelInfo;
import com.renlario.juicebox.model.JuiceBoxException;
import com.renlario.juicebox.model.ChargingSession;
import com.renlario.juicebox.model.RegistrationForm;
import com.renlario.juicebox.model.PointSeries;
import com.renlario.juicebox.model.ServerSettings;
import com.renlario.juicebox.model.UtilityTariffPair;
import com.renlario.juicebox.model.UtilityTariffs;
import com.renlario.juicebox.model.LastPing;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.StringPair;
import com.renlario.juicebox.notification2.NotificationSettings;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ServerApi {

    /**
     * Optional server capabilities that callers can test through supportsCommand; GET_TIME_ZONES
     * is the only member.
     */
    enum ApiCommand {
        GET_TIME_ZONES
    };

    JSONObject getUserInfo() throws JuiceBoxException, JSONException;

    UnitInfo[] listChargers( String name ) throws JuiceBoxException, JSONException;
    LastPing fetchChargerInfo( String id ) throws JuiceBoxException, JSONException;
    UnitInfo[] getChargers() throws JuiceBoxException, JSONException;

    JSONArray getTimeZones() throws JuiceBoxException;

    ServerSettings getSettings() throws JuiceBoxException;

    String getName();
    String getServerUrl();


    /**
     * Operations bound to one charger, obtained from openSession rather than built directly.
     */
    interface ChargerSession {
        /**
         * Declared to throw plain Exception, so callers must catch more broadly than for the other
         * methods here.
         */
        Boolean verifyToken( String access_token ) throws Exception;
        Boolean authenticate( UtilityTariffPair settings ) throws JuiceBoxException, JSONException;
        Boolean setActive(boolean state) throws JuiceBoxException, JSONException;
        void destroy();

        Device getAlert() throws JuiceBoxException;

        JSONObject fetchStatus(String cmd) throws JuiceBoxException, JSONException;
        JSONObject fetchDetails(String key) throws JuiceBoxException, JSONException;

        ChargingSession.SessionList getSchedule( String key ) throws JuiceBoxException, JSONException;
        NotificationSettings getNotificationSettings() throws JuiceBoxException, JSONException;

        ChargeSchedule getConfig() throws JuiceBoxException;
        String getPreference(String key) throws JuiceBoxException, JSONException;

        BoxStatus getState() throws JuiceBoxException;
        String getHash( String key) throws JuiceBoxException, JSONException;
        String getFirmwareVersion() throws JuiceBoxException, JSONException;

        PointSeries getProfile( String key ) throws JuiceBoxException, JSONException;
        List<UtilityTariffs> getHistory() throws JuiceBoxException, JSONException;
        PointSeries getDetails( String key ) throws JuiceBoxException, JSONException;
        JSONObject getSnapshot() throws JuiceBoxException;

        String readValue(String key) throws JuiceBoxException, JSONException;
    void rename(String alias);

    Boolean isCharging() throws JuiceBoxException;
        Boolean isReady() throws JuiceBoxException, JSONException;
        Boolean isOnline() throws JuiceBoxException;
        Boolean isPlugged() throws JuiceBoxException;
        Boolean isSupported(String key) throws JuiceBoxException, JSONException;
        Boolean isRegistered( String newAlias) throws JuiceBoxException, JSONException;


        /**
         * The handle methods each return a boolean result rather than throwing for an ordinary
         * negative outcome.
         */
        boolean handleEvent(BoxSettings events) throws JuiceBoxException, JSONException;
        boolean handleMessage(ChargeSchedule settings) throws JuiceBoxException;
        boolean handleUpdate(StatusRecord state) throws JuiceBoxException, JSONException;
        boolean handleAlert(Device alert) throws JuiceBoxException;
        boolean handleRemove(StatusRecord notice) throws JuiceBoxException, JSONException;

        JSONObject sendRequest(NotificationSettings currentSettings) throws JuiceBoxException, JSONException;
        JSONObject sendCommand(RegistrationForm form, LinkedList<com.renlario.juicebox.model.StringPair2> profileParams) throws JuiceBoxException, JSONException;
        /**
         * Takes a progress listener so upload progress can be reported while the file is sent.
         */
        JSONObject uploadFile(File file, String originalFilename, ProgressRequestBody.ProgressListener progressListener) throws JuiceBoxException, JSONException;
        /**
         * Both subscribe and unsubscribe declare plain Exception and take the same ModelInfo type.
         */
        void unsubscribe( ModelInfo baseInfo) throws Exception;
        void subscribe( ModelInfo baseInfo) throws Exception;
        boolean setEnabled(boolean state) throws JuiceBoxException, JSONException;



    }

    /**
     * Answers whether this server implementation supports the given optional command.
     */
    boolean supportsCommand( ApiCommand command );

    /**
     * Opens the per-charger session for the given charger id and alias pair.
     */
    ChargerSession openSession(String charger_id, StringPair alias);

    void updateSetting(String cmd, String val) throws JuiceBoxException, JSONException;
}
