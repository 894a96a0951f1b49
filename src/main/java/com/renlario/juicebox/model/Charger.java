/*
 * Declares the operations a client performs on a single charger. These cover reading its cached
 * state and identity, asynchronous fetches and pushes that take a TaskResult.ResultCallback, and a
 * few blocking calls. StateListener objects added with addListener receive connection, state,
 * schedule, flag and device updates, each with the charger that raised it.
 */
package com.renlario.juicebox.model;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.renlario.juicebox.network.ServerApi;
import com.renlario.juicebox.notification2.NotificationSettings;
import com.renlario.juicebox.util.TaskResult;

/**
 * Operations on one charger. Most take a ResultCallback and return a TaskResult of the same type;
 * readStatus and uploadFile instead throw JuiceBoxException or JSONException directly.
 */
public interface Charger {

    /**
     * Values reported to StateListener.onStatus and returned by getConnectionState.
     */
    enum ConnectionState
    {
        CONNECTING, CONNECTED, ERROR, NOTOKEN, NOTRANSPORT;
    }

    /**
     * Every callback except onFlagsChanged receives the Charger that raised it, so one listener
     * can be registered on several chargers and tell them apart.
     */
    interface StateListener
    {
        void onConnected(Charger service);

        void onDisconnected(Charger chargerService);

        void onFailure(Charger chargerService, Exception ex);

        /**
         * Receives the JuiceBoxDevice and an int mask rather than the charger.
         */
        void onFlagsChanged(JuiceBoxDevice juiceBoxDevice, int mask);

        void onResponse(Charger chargerService, ChargeSchedule response);

        void onStateUpdated(Charger service, BoxStatus newState);

        void onStatus(Charger service, ConnectionState state);

        void onUpdate(Charger service, Device device);
    }
    /**
     * Returns the state the charger object already holds, with no callback; compare fetchStatus,
     * which reports through one.
     */
    BoxStatus getState();

    BoxType getType();

    String getId();

    /**
     * Returns a TaskResult without taking a callback, unlike the fetch and push methods.
     */
    TaskResult<BoxStatus> getStateCallbackTarget();

    float getCurrentLimit();

    String getName();

    String buildUrl(String url, String schedulerUrl);

    ChargeSchedule getSchedule();

    /**
     * Delivers a list of UtilityTariffs, whose Utility and Tariff entries are the types setTariff
     * accepts.
     */
    TaskResult<List<UtilityTariffs>> getUtilityTariffs(TaskResult.ResultCallback<List<UtilityTariffs>> callback);

    /**
     * The form travels with a LinkedList of StringPair2 request parameters; the result is a raw
     * JSONObject.
     */
    TaskResult<JSONObject> signUp(RegistrationForm form,
                                        LinkedList<StringPair2> fileRequestParams,
                                        TaskResult.ResultCallback<JSONObject> callback);

    PingWaiter getEvDetails();

    /**
     * Blocking upload that reports progress through the listener and returns the JSON reply, or
     * throws JuiceBoxException or JSONException.
     */
    JSONObject uploadFile(File file, String server, ProgressRequestBody.ProgressListener progressListener) throws JuiceBoxException, JSONException;

    ServerApi getEnergyMeter();

    TaskResult<String> fetchStringValue(TaskResult.ResultCallback<String> callback);

    TaskResult<JSONObject> fetchStatus(TaskResult.ResultCallback<JSONObject> callback);

    TaskResult<Boolean> fetchTariffFlag(TaskResult.ResultCallback<Boolean> callback);

    /**
     * range is passed as a plain String; fetchRecord and fetchMergedHistory take the same kind of
     * argument.
     */
    TaskResult<PointSeries> fetchHistory(String range, TaskResult.ResultCallback<PointSeries> callback);

    TaskResult<JSONObject> getRegistrationForm(TaskResult.ResultCallback<JSONObject> callback);

    TaskResult<ChargeSchedule> fetchSchedule(TaskResult.ResultCallback<ChargeSchedule> callback);

    TaskResult<PointSeries> fetchMergedHistory(String range, TaskResult.ResultCallback<PointSeries> callback);

    /**
     * Blocking read returning a StringPair2; failures surface as the two checked exceptions rather
     * than through a callback.
     */
    StringPair2 readStatus() throws JuiceBoxException, JSONException;
    void setSavedEnergy(float savedEnergy);

    boolean isOnline();

    boolean isCharging();

    boolean supportsPhaseSelection();

    boolean needsPhaseSelection();

    TaskResult<Boolean> sendConfig(StatusRecord record, TaskResult.ResultCallback<Boolean> callback);

    TaskResult<Boolean> sendSetting(StatusRecord record, TaskResult.ResultCallback<Boolean> callback);

    TaskResult<Boolean> deleteEntry(String id, TaskResult.ResultCallback<Boolean> callback);

    void addListener(StateListener stateListener);

    /**
     * Returns a boolean, unlike addListener, which returns nothing.
     */
    boolean removeListener(StateListener stateListener);

    void applySettings(BoxSettings settings);

    /**
     * Takes no callback parameter and returns nothing, so the caller gets no result object to wait
     * on.
     */
    void setChargeEnabledNoCallback(boolean b);

    ConnectionState getConnectionState();

    void disconnect();

    /**
     * The Utility and Tariff are passed as parsed model objects, not as id strings.
     */
    TaskResult<Boolean> setTariff(Utility utility, Tariff tariff, TaskResult.ResultCallback<Boolean> callback);

    /**
     * Returns an Exception object instead of throwing it.
     */
    Exception getLastError();

    TaskResult<Boolean> runCommandAsync(ModelInfo command, TaskResult.ResultCallback<Boolean> callback);

    TaskResult<Boolean> pushSchedule(ChargeSchedule chargeSchedule, TaskResult.ResultCallback<Boolean> callback);

    Device getCurrentUser();

    TaskResult<Device> fetchInfo(TaskResult.ResultCallback<Device> callback);

    void setInfo(Device deviceDetails);

    void submitCommand(CarProfile car);

    TaskResult<Boolean> setTariffEnabled(boolean active, TaskResult.ResultCallback<Boolean> callback);

    TaskResult<Boolean> sendCommand(ModelInfo model, TaskResult.ResultCallback<Boolean> callback);

    TaskResult<Boolean> pushInfo(Device device, TaskResult.ResultCallback<Boolean> callback);

    NotificationSettings getCurrentCommand();

    TaskResult<NotificationSettings> fetchNotification(TaskResult.ResultCallback<NotificationSettings> callback);

    TaskResult<Boolean> setGarage(String newName, TaskResult.ResultCallback<Boolean> callback);

    TaskResult<Boolean> pushNotification(NotificationSettings setting, TaskResult.ResultCallback<Boolean> callback);

    TaskResult<Boolean> register(TaskResult.ResultCallback<Boolean> callback);

    TaskResult<Boolean> checkReachable(TaskResult.ResultCallback<Boolean> callback);

    TaskResult<ChargingSession.SessionList> fetchRecord(String range, TaskResult.ResultCallback<ChargingSession.SessionList> callback);
    TaskResult<String> addToAccount(String s, TaskResult.ResultCallback<String> callback);

    /**
     * The callback parameter is named onSuccess here and onComplete in updateToken, but both take
     * the same ResultCallback<String> type.
     */
    TaskResult<String> requestNewToken(String email, TaskResult.ResultCallback<String> onSuccess);

    TaskResult<String> updateToken(String newToken, TaskResult.ResultCallback<String> onComplete);

}
