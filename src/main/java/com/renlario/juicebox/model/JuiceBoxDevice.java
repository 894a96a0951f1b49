/*
 * Represents one charger on the client side. It caches the charger's info, live state, charge
 * schedule, notification settings and a tariff flag, and keeps them current through a ServerApi
 * session. Every call is a DeviceRequest subclass that runs on the AsyncTask thread pool; when it
 * ends, it fills a TaskResult, updates lastException, calls the caller's callback and, when
 * shouldRefresh allows, passes the outcome to the registered StateListeners. Each request stamps
 * itself with a StatusFlags counter for its request code, and fetch requests compare that stamp
 * and the flags with deadlines set by the matching push requests, so a reply from a fetch started
 * no later than the deadline is not stored. State is polled on the Handler at an interval taken
 * from the last state or from the error count, and each successful state poll also lets the info,
 * schedule and notification caches refresh once they expire.
 */
package com.renlario.juicebox.model;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.renlario.juicebox.notification2.NotificationSettings;
import com.renlario.juicebox.network.ServerApi;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.juicebox.util.TaskResult.ResultCallback;

/**
 * Implements Charger for callers and StatusFlags.FlagListener, so the clock field, which is built
 * with this device as its listener, can reach onFlagsChanged.
 */
public class JuiceBoxDevice implements Charger, StatusFlags.FlagListener {

    /**
     * Used by addToAccount under request code 11. The string is sent through readValue. On success
     * the returned string becomes this device's token and renames the open session, and listeners
     * get onDisconnected because shouldRefresh always returns true.
     */
    class SetTokenByIdRequest extends DeviceRequest<String> {
        private final String token;

        SetTokenByIdRequest(int clock, String token) {
            super(clock);
            this.token = token;
        }

        @Override
        protected String runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.readValue(token);
        }

        @Override
        protected void notifyListener(Charger.StateListener listener, String result) {
            listener.onDisconnected(getOwner());
        }

        @Override
        protected boolean shouldRefresh(String result) {
            // The token is stored even when there is no session, so a later switchTransport can
            // still apply it to the new session.
            JuiceBoxDevice.this.token = result;
            if (transportConnection != null) {
                transportConnection.rename(JuiceBoxDevice.this.token);
            }
            return true;
        }
    }

    /**
     * Info fetch under request code 1, reading the Device returned by getAlert. It is started by
     * refreshInfo, fetchInfo and many write requests after they succeed.
     */
    class FetchInfoRequest extends DeviceRequest<Device> {
        public FetchInfoRequest(int clock) {
            super(clock);
        }

        @Override
        protected Device runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
            return connection.getAlert();
        }

        @Override
        protected void notifyListener(Charger.StateListener listener, Device result) {
            // Copies the car chosen in the cached live state onto the fetched info before each
            // listener sees it. With no state yet, the info keeps whatever car it came with.
            if (state != null) {
                result.setSelectedCar(state.carId);
            }
            listener.onUpdate(getOwner(), result);
        }

        @Override
        protected boolean shouldRefresh(Device result) {
            boolean updated;
            // A reply is stored only when flag 2, the code PushInfoRequest runs under, is clear
            // and this fetch began after infoDeadline. Example: PushInfoRequest records
            // infoDeadline 7; a fetch stamped 7 is discarded and listeners hear nothing, while one
            // stamped 8 replaces info.
            if (!clock.isFlagSet(2) && infoDeadline < startTime) {
                info = result;
                // This timestamp drives the 3-hour expiry check in refreshInfo.
                infoTimestamp = SystemClock.elapsedRealtime();
                updated = true;
            } else {
                updated = false;
            }
            // Any info reply, kept or not, starts a state fetch while the device is not CONNECTED.
            // If a state fetch is already in flight, that one is reused.
            if (getConnectionState() != ConnectionState.CONNECTED) {
                getStateCallbackTarget();
            }
            return updated;
        }
    }

    /**
     * Settings write under request code 6. Flag 6 is one of the two flags FetchStateRequest.isBusy
     * checks, so state replies are dropped while that flag is set.
     */
    class ApplySettingsRequest extends DeviceRequest<Boolean> {

        private final BoxSettings settings;

        public ApplySettingsRequest(int clock, BoxSettings toApply) {
            super(clock);
            this.settings = toApply;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            // When info reports the legacy server, the settings are not sent. Instead the energy
            // values are stored in the state cache and the request reports success. Unset values
            // store nothing but still return true.
            if (!isInfoOnline()) {
                return connection.handleEvent(settings);
            }
            if (settings.seconds != null) {
                StateCache.INSTANCE.getStateSection().putInt(StateCache.energyAtPluginKey, settings.seconds);
            }
            if (settings.timeout != null) {
                StateCache.INSTANCE.getStateSection().putInt("energy_to_add", settings.timeout);
            }
            return true;
        }

        /**
         * Does nothing, so a success reaches listeners only through a later state update.
         */
        @Override
        protected void notifyListener(Charger.StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            if (result && state != null) {
                settings.applyTo(state);
            }
            // For the legacy server the values were only cached locally, so no state fetch follows
            // and the method returns true. Otherwise stateDeadline is set from counter 5, the code
            // FetchStateRequest runs under, so any state fetch stamped no later than it counts as
            // stale; then a new state fetch starts, and returning false keeps listeners quiet.
            if (isInfoOnline()) {
                return true;
            }
            stateDeadline = clock.getCount(5);
            getStateCallbackTarget();
            return false;
        }
    }

    /**
     * Run after each accepted schedule fetch. The Boolean from isCharging becomes
     * tariffOptimizationEnabled, which isCharging() and toJson read.
     */
    class FetchTariffFlagRequest extends DeviceRequest<Boolean> {

        public FetchTariffFlagRequest(int clock) {
            super(clock);
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
            return connection.isCharging();
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            tariffOptimizationEnabled = result;
            return result;
        }
    }

    /**
     * Code 11. The JSON from fetchStatus goes only to the caller's callback, and nothing is
     * cached.
     */
    class FetchStatusRequest extends DeviceRequest<JSONObject> {
        public FetchStatusRequest(int clock) {
            super(clock);
        }

        @Override
        protected JSONObject runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.fetchStatus(getId());
        }

        @Override
        protected void notifyListener(StateListener listener, JSONObject result) {

        }

        @Override
        protected boolean shouldRefresh(JSONObject result) {
            return true;
        }
    }

    /**
     * Listeners in the order they were added; addListener rejects duplicates. Request completion
     * and setConnectionState iterate it directly, while close iterates a copy.
     */
    private final ArrayList<StateListener> listeners = new ArrayList<>();
    private final String id;
    private String deviceName;
    Device info;
    BoxStatus state;
    ChargeSchedule schedule;
    boolean tariffOptimizationEnabled;
    NotificationSettings notification;
    /**
     * Starts as NOTOKEN, or as NOTRANSPORT when the device is built without a transport. After
     * construction it changes only through setConnectionState.
     */
    private ConnectionState connectionState = ConnectionState.NOTOKEN;
    /**
     * Counts consecutive failed state fetches. Any successful state fetch resets it to 0, and it
     * is compared with 3 to decide when to switch to ERROR.
     */
    private int errorCount = 0;
    /**
     * Outcome of the most recently completed request of any kind: its exception, or null after a
     * success.
     */
    private Exception lastException = null;
    String token;
    /**
     * Value of elapsedRealtime when the last accepted fetch was stored. 0 means never, which makes
     * the matching refresh method fetch at once.
     */
    long infoTimestamp = 0;
    long scheduleTimestamp = 0;
    long notificationTimestamp = 0;
    /**
     * In-flight guards checked by the refresh helpers and getStateCallbackTarget. The info,
     * schedule and notification futures are set only by the refresh helpers, so direct fetchInfo
     * or fetchSchedule calls bypass the guard.
     */
    private TaskResult<Device> infoFuture = null;
    private TaskResult<BoxStatus> stateFuture = null;
    private TaskResult<ChargeSchedule> scheduleFuture = null;
    private TaskResult<NotificationSettings> notificationFuture = null;
    /**
     * Counter values recorded by write requests. An info or schedule fetch whose startTime is not
     * greater than its deadline is discarded, and a state fetch in that position is run again.
     */
    long infoDeadline = 0;

    long stateDeadline = 0;
    long scheduleDeadline = 0;
    /**
     * When false, a finished state fetch logs instead of posting the next poll; close and
     * setPolling(false) clear it.
     */
    private boolean pollingEnabled = true;
    private final PingWaiter eventSource;
    /**
     * Session every request reads before it runs. It is null when there is no transport, and then
     * each request fails with ERROR_INVALID_TRANSPORT. switchTransport replaces it.
     */
    ServerApi.ChargerSession transportConnection;
    private final StringPair urls;
    private ServerApi transport;
    private final Handler handler;
    /**
     * Posted on the handler after each state fetch; running it starts the next fetch, which forms
     * the polling loop. Callers remove it before posting, so at most one is pending.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            getStateCallbackTarget();
        }
    };
    /**
     * Value returned by getCurrentLimit and saved by toJson. It is set by setSavedEnergy or
     * fromJson and is 1.0 otherwise.
     */
    private float savedEnergyToAdd = 1.0f;
    /**
     * Keeps a counter and flags per request code. DeviceRequest increments it on execute and
     * acknowledges it on completion, and the deadline fields are read from it.
     */
    final StatusFlags clock = new StatusFlags(this);

    /**
     * Private; instances come from create, createWithToken or fromJson, which then reset the
     * caches. With a transport, a session opens at once and is given the token, which may be null.
     */
    private JuiceBoxDevice(final String id, final String token, final String givenName,
                           StringPair urls, ServerApi transport, Handler handler) {
        this.eventSource = new PingWaiter(this, handler);
        this.urls = urls;
        this.transport = transport;
        this.handler = handler;
        this.id = id;
        this.deviceName = givenName;
        this.token = token;
        if (transport == null) {
            transportConnection = null;
            connectionState = ConnectionState.NOTRANSPORT;
        } else {
            this.transportConnection = transport.openSession(id, urls);
            this.transportConnection.rename(this.token);
        }
    }

    /**
     * Info is fetched when it is absent, or when it is older than 3 hours (1000 * 60 * 60 * 3 =
     * 10,800,000 ms). Before that, the selected car is synced from state and listeners are told,
     * even when no fetch follows. With no state yet, the car sync is skipped.
     */
    final void refreshInfo() {
        // Does nothing while an info fetch started here is still running.
        if (infoFuture != null && !infoFuture.isDone()) return;
        if (info == null) {
            infoFuture = fetchInfo(null);
            return;
        }
        // True when a state exists and its carId differs from the one on info, including a null
        // car on info. Example: info car "A" and state car "B" switch info to "B", and each
        // listener gets onUpdate.
        boolean needsSave = state != null && (info.getSelectedCarId() == null
                || !info.getSelectedCarId().equals(state.carId));
        if (needsSave) {
            info.setSelectedCar(state.carId);
            for (StateListener listener : listeners) {
                listener.onUpdate(this, info);
            }
        }
        if (infoTimestamp != 0) {
            long time = SystemClock.elapsedRealtime() - infoTimestamp;
            // A negative age, from a timestamp later than the current clock, is treated as expired
            // and refetched.
            if (time >= 0 && time < 1000 * 60 * 60 * 3) {
                return;
            }
        }
        infoFuture = fetchInfo(null);
    }

    /**
     * Uses the same gate as refreshInfo with a 15-minute window (1000 * 60 * 15 = 900,000 ms). It
     * is skipped while a fetch is pending or the last accepted one is younger than that.
     */
    final void refreshNotification() {
        if (notificationFuture != null && !notificationFuture.isDone()) return;
        if (notificationTimestamp != 0) {
            long time = SystemClock.elapsedRealtime() - notificationTimestamp;
            if (time >= 0 && time < 1000 * 60 * 15) {
                return;
            }
        }
        notificationFuture = fetchNotification(null);
    }

    /**
     * Uses the same 15-minute gate. An accepted schedule fetch also starts a tariff flag fetch.
     */
    final void refreshSchedule() {
        if (scheduleFuture != null && !scheduleFuture.isDone()) return;
        if (scheduleTimestamp != 0) {
            long time = SystemClock.elapsedRealtime() - scheduleTimestamp;
            if (time >= 0 && time < 1000 * 60 * 15) {
                return;
            }
        }
        scheduleFuture = fetchSchedule(null);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Fallback order: the display name from info whenever info exists, even an empty one; then a
     * non-empty deviceName; then the fixed label.
     */
    @Override
    public String getName() {
        if (info != null) {
            return info.getDisplayName();
        }
        if (deviceName != null && !deviceName.isEmpty()) {
            return deviceName;
        }
        return "JuiceNet Device";
    }

    @Override
    public BoxStatus getState() {
        return state;
    }

    @Override
    public BoxType getType() {
        return UnitIdParser.typeOf(id);
    }

    /**
     * Chains three steps. The token update runs under code 8; then an info fetch starts whatever
     * the token result was; then a state fetch starts and the caller's callback gets the token
     * result, not the info result. The callback is called without a null check, and the returned
     * future is the token request's, which completes before the info fetch.
     */
    @Override
    public TaskResult<String> updateToken(final String token, final ResultCallback<String> callback) {
        final SetTokenRequest task = new SetTokenRequest(8, token);
        return task.execute(new ResultCallback<String>() {
            @Override
            public void onComplete(final TaskResult<String> tokenResult) {
                fetchInfo(new ResultCallback<Device>() {
                    @Override
                    public void onComplete(TaskResult<Device> infoResult) {
                        getStateCallbackTarget();
                        callback.onComplete(tokenResult);
                    }
                });
            }
        });
    }

    @Override
    public TaskResult<String> addToAccount(String user, ResultCallback<String> callback) {
        return new SetTokenByIdRequest(11, user).execute(callback);
    }

    /**
     * The JSON from getSnapshot goes only to the caller. Because shouldRefresh returns false, a
     * success changes nothing here.
     */
    @Override
    public TaskResult<JSONObject> getRegistrationForm(final ResultCallback<JSONObject> callback) {
        return new DeviceRequest<JSONObject>(11) {
            @Override
            protected JSONObject runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
                return connection.getSnapshot();
            }

            @Override
            protected void notifyListener(StateListener listener, JSONObject result) {

            }

            @Override
            protected boolean shouldRefresh(JSONObject result) {
                return false;
            }
        }.execute(callback);
    }

    @Override
    public PingWaiter getEvDetails() {
        return eventSource;
    }

    @Override
    public ChargeSchedule getSchedule() {
        return schedule;
    }

    /**
     * Starts one state fetch and schedules the next poll when it ends. While a fetch is in flight,
     * the same future is returned, so calls from requests, the poll runnable and setPolling share
     * one fetch.
     */
    @Override
    public TaskResult<BoxStatus> getStateCallbackTarget() {
        if (stateFuture != null && !stateFuture.isDone()) return stateFuture;
        // Drops any pending poll so a manual fetch does not leave a second timer behind.
        handler.removeCallbacks(pollRunnable);
        // ERROR and NOTOKEN move to CONNECTING before the fetch; NOTRANSPORT and CONNECTED are
        // left unchanged.
        if (getConnectionState() == ConnectionState.ERROR
                || getConnectionState() == ConnectionState.NOTOKEN) {
            setConnectionState(ConnectionState.CONNECTING);
        }
        final FetchStateRequest task = new FetchStateRequest(5);
        stateFuture = task.execute(new ResultCallback<BoxStatus>() {
            @Override
            public void onComplete(TaskResult<BoxStatus> result) {
                final Exception exception = result.getException();
                long delay;
                if (exception != null) {
                    errorCount++;
                    // One hour after 1007: bad token, 1202: no transport
                    delay = 3600;
                    boolean notoken = exception instanceof JuiceBoxException
                            && ((JuiceBoxException) exception).getCode() == JuiceBoxException.ERROR_INVALID_TOKEN;
                    boolean notransport = exception instanceof JuiceBoxException
                            && ((JuiceBoxException) exception).getCode() == JuiceBoxException.ERROR_INVALID_TRANSPORT;
                    // Token and transport errors keep the one-hour delay and set their own states.
                    // Other errors retry after 20 s for the first two failures, then switch to
                    // ERROR with 35 s. Example: a third failure in a row makes errorCount 3, the
                    // state becomes ERROR, and the next poll runs in 35,000 ms.
                    if (notoken) {
                        setConnectionState(ConnectionState.NOTOKEN);
                    } else if (notransport) {
                        setConnectionState(ConnectionState.NOTRANSPORT);
                    } else if (errorCount >= 3) {
                        setConnectionState(ConnectionState.ERROR);
                        delay = 35;
                    } else {
                        delay = 20;
                    }
                } else {
                    errorCount = 0;
                    setConnectionState(ConnectionState.CONNECTED);
                    // The interval is the charger's updateInterval in seconds, kept within 1..300;
                    // a value outside that range, or no state at all, gives 10 s. Example: 600
                    // becomes 10, so the next poll runs in 10,000 ms; 30 gives 30,000 ms.
                    delay = state != null ? state.updateInterval : 10;
                    if (delay < 1 || delay > 5 * 60) {
                        delay = 10;
                    }
                }

                // re-query after a period of time
                handler.removeCallbacks(pollRunnable);
                // With polling off, the loop stops here; setPolling(true) starts it again.
                if (pollingEnabled) {
                    handler.postDelayed(pollRunnable, delay * 1000);
                } else {
                    Log.v("JuiceBoxImpl", "Box invisible do not poll " + id);
                }
            }
        });
        return stateFuture;
    }

    @Override
    public Device getCurrentUser() {
        return info;
    }

    @Override
    public NotificationSettings getCurrentCommand() {
        return notification;
    }

    @Override
    public Exception getLastError() {
        return lastException;
    }

    /**
     * Example: a 9-character id beginning "3737" matches, but the same prefix on a 10-character id
     * does not. A null id gives false.
     */
    public boolean isJuiceNetId() {
        return getId() != null && getId().startsWith("3737") && getId().length() == 9;
    }

    /**
     * True only when info exists and reports the legacy server. ApplySettingsRequest uses this to
     * cache energy values instead of sending them.
     */
    public boolean isInfoOnline() {
        return info != null && info.isLegacyServer();
    }

    /**
     * Writes the keys fromJson reads back. The token is always put (org.json drops the key when
     * the value is null); the name, info, schedule, transport URL and notification are put when
     * present, plus the saved energy and tariff flag. Live state is never saved. A JSONException
     * is printed and the partial object is returned.
     */
    public JSONObject toJson() {
        JSONObject results = new JSONObject();
        try {
            results.put("token", token);
            if (deviceName != null) results.put("juice_net_device_name", deviceName);
            if (info != null) results.put("info", info.toJson());
            if (schedule != null) results.put("schedule", schedule.toJson());
            if (transport != null) results.put("transport", transport.getServerUrl());
            if (notification != null) results.put("notification", notification.toJson());
            results.put("saved_energy_to_add", savedEnergyToAdd);
            results.put("IS_TARIFF_OPTIMIZATION_ENABLED", tariffOptimizationEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * With kill set, the session is destroyed. Polling stops either way, and each listener
     * receives onConnected before the list is cleared. Iterating a copied array lets listeners
     * call removeListener from that callback.
     */
    public void close(boolean kill) {
        if (kill && transportConnection != null) {
            transportConnection.destroy();
        }
        pollingEnabled = false;
        handler.removeCallbacks(pollRunnable);
        StateListener[] array = listeners.toArray(new StateListener[listeners.size()]);
        for (StateListener listener : array) {
            listener.onConnected(this);
        }
        listeners.clear();
    }

    /**
     * Does nothing when the value is unchanged. Enabling starts a state fetch at once, and that
     * fetch schedules the next poll; disabling removes the pending poll.
     */
    public void setPolling(boolean enabled) {
        if (pollingEnabled == enabled) return;
        pollingEnabled = enabled;
        if (enabled) {
            getStateCallbackTarget();
        } else {
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    public TaskResult<Boolean> deleteEntry(String name, ResultCallback<Boolean> callback) {
        return new DeleteEntryRequest(10, name).execute(callback);
    }

    /**
     * Same chain as updateToken, but the token comes from getPreference under code 11. The
     * callback again gets the token result and must not be null.
     */
    @Override
    public TaskResult<String> requestNewToken(final String user, final ResultCallback<String> callback) {
        final RequestNewTokenRequest task = new RequestNewTokenRequest(11, user);
        return task.execute(new ResultCallback<String>() {
            @Override
            public void onComplete(final TaskResult<String> tokenResult) {
                fetchInfo(new ResultCallback<Device>() {
                    @Override
                    public void onComplete(TaskResult<Device> infoResult) {
                        getStateCallbackTarget();
                        callback.onComplete(tokenResult);
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread, outside DeviceRequest, so it touches no counter, lastException
     * or listener. org.json's getString throws JSONException when either key is missing.
     */
    @Override
    public StringPair2 readStatus() throws JuiceBoxException, JSONException {
        JSONObject result = transportConnection.fetchDetails(getId());
        return new StringPair2(result.getString("uploadTo"), result.getString("downloadFrom"));
    }

    /**
     * Bypasses the guard in refreshInfo, so each call runs a new fetch even while one is pending.
     */
    @Override
    public TaskResult<Device> fetchInfo(ResultCallback<Device> callback) {
        return new FetchInfoRequest(1).execute(callback);
    }

    @Override
    public TaskResult<Boolean> fetchTariffFlag(ResultCallback<Boolean> callback) {
        return new FetchTariffFlagRequest(11).execute(callback);
    }

    @Override
    public TaskResult<ChargeSchedule> fetchSchedule(ResultCallback<ChargeSchedule> callback) {
        return new FetchScheduleRequest(3).execute(callback);
    }

    /**
     * Called through the StatusFlags listener; it forwards the current flags to each listener.
     */
    @Override
    public void onFlagsChanged() {
        for (StateListener listener : listeners) {
            listener.onFlagsChanged(this, clock.getFlags());
        }
    }

    /**
     * Code 8. The Boolean from isPlugged goes to the caller, and listeners get onDisconnected
     * after a success.
     */
    @Override
    public TaskResult<Boolean> register(final ResultCallback<Boolean> callback) {
        return new DeviceRequest<Boolean>(8) {
            @Override
            protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
                return connection.isPlugged();
            }

            @Override
            protected void notifyListener(StateListener listener, Boolean result) {
                listener.onDisconnected(getOwner());
            }

            @Override
            protected boolean shouldRefresh(Boolean result) {
                return true;
            }
        }.execute(callback);
    }

    /**
     * Code 11. The tariff list from getHistory goes only to the caller; nothing is cached.
     */
    @Override
    public TaskResult<List<UtilityTariffs>> getUtilityTariffs(final ResultCallback<List<UtilityTariffs>> callback) {
        return new DeviceRequest<List<UtilityTariffs>>(11) {
            @Override
            protected List<UtilityTariffs> runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
                return connection.getHistory();
            }

            @Override
            protected void notifyListener(StateListener listener, List<UtilityTariffs> result) {

            }

            @Override
            protected boolean shouldRefresh(List<UtilityTariffs> result) {
                return true;
            }
        }.execute(callback);
    }

    /**
     * The series from getDetails for the given date goes only to the caller; fetchMergedHistory
     * runs the same call alongside the raw data.
     */
    @Override
    public TaskResult<PointSeries> fetchHistory(final String date, final ResultCallback<PointSeries> callback) {
        return new DeviceRequest<PointSeries>(1) {
            @Override
            protected PointSeries runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
                return connection.getDetails(date);
            }

            @Override
            protected void notifyListener(StateListener listener, PointSeries result) {

            }

            @Override
            protected boolean shouldRefresh(PointSeries result) {
                return true;
            }
        }.execute(callback);
    }

    /**
     * True when info exists, has restrictions, and those restrictions have no activation URL. A
     * null at any step gives false.
     */
    @Override
    public boolean isOnline() {
        return getCurrentUser() != null && getCurrentUser().getRestrictions() != null && !getCurrentUser().getRestrictions().hasActivationUrl();
    }

    @Override
    public float getCurrentLimit() {
        return savedEnergyToAdd;
    }

    @Override
    public ServerApi getEnergyMeter() {
        return transport;
    }

    /**
     * A custom schedule overrides the cached tariff flag and always gives false.
     */
    @Override
    public boolean isCharging() {
        final ChargeSchedule schedule = getSchedule();
        if (schedule != null && schedule.custom) {
            return false;
        } else {
            return tariffOptimizationEnabled;
        }
    }

    /**
     * JuiceNet ids support phase selection without needing it, because needsPhaseSelection checks
     * only the EU type.
     */
    @Override
    public boolean supportsPhaseSelection() {
        return getType() == BoxType.JUICE_BOX_EU || isJuiceNetId();
    }

    /**
     * The EU box takes single- or three-phase input, so its phase is chosen after setup.
     */
    @Override
    public boolean needsPhaseSelection() {
        return getType() == BoxType.JUICE_BOX_EU;
    }

    @Override
    public TaskResult<JSONObject> fetchStatus(final ResultCallback<JSONObject> callback) {
        return new FetchStatusRequest(11).execute(callback);
    }

    @Override
    public TaskResult<Boolean> checkReachable(ResultCallback<Boolean> callback) {
        return new checkChargingReachableRequest(8).execute(callback);
    }

    /**
     * Same as applyChargeOverride with no car: the request asks isReady and, on success, clears
     * the state's car and sends new settings.
     */
    @Override
    public void disconnect() {
        applyChargeOverride(null, null);
    }

    /**
     * Runs a history request and a raw-history request, both under code 1, and completes one
     * merged future. The history result is the base, and valid raw points are added to it. A
     * history failure completes the merged future with that error, while a raw failure only leaves
     * the raw points out. The callback is called without a null check.
     */
    @Override
    public TaskResult<PointSeries> fetchMergedHistory(final String date, final ResultCallback<PointSeries> callback) {
        final TaskResult<PointSeries> merged = new TaskResult<>();
        final DeviceRequest<PointSeries> rawRequest = new FetchRawHistoryRequest(1, date);
        final DeviceRequest<PointSeries> historyRequest = new DeviceRequest<PointSeries>(1) {
            @Override
            protected PointSeries runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
                return connection.getDetails(date);
            }

            @Override
            protected void notifyListener(StateListener listener, PointSeries result) {

            }

            @Override
            protected boolean shouldRefresh(PointSeries result) {
                return true;
            }
        };

        // both requests run in parallel; whichever finishes last merges the results
        historyRequest.execute(new ResultCallback<PointSeries>() {
            @Override
            public void onComplete(final TaskResult<PointSeries> historyResult) {
                if (historyResult.getValue() != null) {
                    final PointSeries pointSeries = historyResult.getValue();
                    // If the raw request has not reached FINISHED, this callback leaves the merge
                    // to the raw request's callback.
                    if (rawRequest.getStatus() != AsyncTask.Status.FINISHED) {
                        return;
                    }
                    // Reads the raw request's future directly; a null or invalid raw value is
                    // skipped.
                    TaskResult<PointSeries> rawResult = rawRequest.future;
                    if (rawResult != null && rawResult.getValue() != null && rawResult.getValue().isValid()) {
                        pointSeries.addRawPoints(rawResult.getValue());
                    }
                    merged.setResult(pointSeries, null);
                    callback.onComplete(merged);
                } else {
                    // The history error is recorded on the returned future and reported.
                    merged.setResult(null, historyResult.getException());
                    callback.onComplete(merged);
                }
            }
        });
        rawRequest.execute(new ResultCallback<PointSeries>() {
            @Override
            public void onComplete(TaskResult<PointSeries> rawResult) {
                // Merges only when history has already finished with a value. Otherwise the
                // history callback does the merge or reports its error.
                if (historyRequest.getStatus() == AsyncTask.Status.FINISHED && historyRequest.future.getValue() != null) {
                    final PointSeries pointSeries = historyRequest.future.getValue();
                    if (rawResult.getValue() != null && rawResult.getValue().isValid()) {
                        pointSeries.addRawPoints(rawResult.getValue());
                    }
                    merged.setResult(pointSeries, null);
                    callback.onComplete(merged);
                }
            }
        });
        return merged;
    }

    @Override
    public TaskResult<Boolean> sendCommand(ModelInfo data, ResultCallback<Boolean> callback) {
        return new ExecuteCommandRequest(10, data).execute(callback);
    }

    /**
     * The device has no token and no name, so requests go out under a null token until updateToken
     * or requestNewToken stores one. The caches start empty.
     */
    public static JuiceBoxDevice create(String id, final StringPair transportInfo, ServerApi transport, Handler uiHandler) {
        final JuiceBoxDevice o = new JuiceBoxDevice(id, null, null, transportInfo, transport, uiHandler);
        o.info = null;
        o.state = null;
        o.schedule = null;
        return o;
    }

    @Override
    public void addListener(final StateListener listener) {
        // A listener added twice is kept once, so it is notified once per event.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    /**
     * Runs on the background thread through RunCommandRequest and uses the session field. It
     * returns true whenever subscribe does not throw.
     */
    public Boolean performCommand(ModelInfo modelInfo) throws Exception {
        transportConnection.subscribe(modelInfo);
        return true;
    }

    /**
     * Like create, but the token and given name are stored, and the session is renamed with the
     * token at once.
     */
    public static JuiceBoxDevice createWithToken(String id, final String token, final String givenName,
                                                 final StringPair transportInfo, ServerApi transport, Handler uiHandler) {
        final JuiceBoxDevice o = new JuiceBoxDevice(id, token, givenName, transportInfo, transport, uiHandler);
        o.info = null;
        o.state = null;
        o.schedule = null;

        return o;
    }

    /**
     * Sends newName through isRegistered under code 10. After a success the request refetches
     * info, and listeners hear of the new name through that fetch.
     */
    @Override
    public TaskResult<Boolean> setGarage(String newName, ResultCallback<Boolean> callback) {
        return new UpdateNameRequest(10, newName).execute(callback);
    }

    /**
     * Code 9. The result of handleRemove goes only to the caller; no cache changes.
     */
    @Override
    public TaskResult<Boolean> sendSetting(final StatusRecord update, ResultCallback<Boolean> callback) {
        return new DeviceRequest<Boolean>(9) {
            @Override
            protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
                return connection.handleRemove(update);
            }

            @Override
            protected void notifyListener(StateListener listener, Boolean result) {

            }

            @Override
            protected boolean shouldRefresh(Boolean result) {
                return false;
            }
        }.execute(callback);
    }

    /**
     * Restores a device saved by toJson. The id comes from the saved info, while the session info
     * and transport come from boxManager. Returns null when no info parses. A restored device
     * refetches info at once, starts polling state and asks boxManager for a transport.
     */
    public static JuiceBoxDevice fromJson(JSONObject entry, BoxManager boxManager, Handler handler)
            throws JSONException {
        final String url = entry.optString("transport");
        Device info = Device.fromJson(entry.optJSONObject("info"));
        ChargeSchedule schedule = ChargeSchedule.fromJson(entry.optJSONObject("schedule"));
        NotificationSettings cn = NotificationSettings.parse(entry.optJSONObject("notification"));

        if (url == null || info == null) {
            return null;
        } else {
            final JuiceBoxDevice o = new JuiceBoxDevice(info.deviceId, entry.optString("token", null),
                    entry.optString("juice_net_device_name", null),
                    boxManager.getDeviceInfo(), boxManager.getConnection(), handler);
            o.info = info;
            o.schedule = schedule;
            o.state = null;
            o.notification = cn;
            // getDouble is called only after has(), so a missing key keeps the 1.0 default; a
            // non-numeric value throws JSONException out of fromJson.
            if (entry.has("saved_energy_to_add")) {
                o.savedEnergyToAdd = (float) entry.getDouble("saved_energy_to_add");
            }
            o.tariffOptimizationEnabled = entry.optBoolean("IS_TARIFF_OPTIMIZATION_ENABLED", false);
            o.fetchInfo(null);
            o.getStateCallbackTarget();
            o.attachTransport(boxManager);
            return o;
        }
    }

    /**
     * Code 11. The string from getFirmwareVersion goes only to the caller.
     */
    @Override
    public TaskResult<String> fetchStringValue(final ResultCallback<String> callback) {
        return new DeviceRequest<String>(11) {
            @Override
            protected String runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
                return connection.getFirmwareVersion();
            }

            @Override
            protected void notifyListener(StateListener listener, String result) {

            }

            @Override
            protected boolean shouldRefresh(String result) {
                return true;
            }
        }.execute(callback);
    }

    /**
     * Code 6, the flag FetchStateRequest.isBusy checks. See SetChargingRequest for the follow-up.
     */
    public TaskResult<Boolean> setChargeEnabled(final boolean enabled, final ResultCallback<Boolean> callback) {
        return new SetChargingRequest(6, enabled).execute(callback);
    }

    @Override
    public void submitCommand(CarProfile targetCar) {
        applyChargeOverride(targetCar, null);
    }

    @Override
    public JSONObject uploadFile(File localBytes, String queryString, ProgressRequestBody.ProgressListener listener) throws JuiceBoxException, JSONException {
        return transportConnection.uploadFile(localBytes, queryString, listener);
    }

    /**
     * Joins the parts with slashes after the first two. Example: website W, urls.first F, token T
     * and path P give "WF/T/P". A null token is formatted as the text "null".
     */
    @Override
    public String buildUrl(String path, String websiteUrl) {
        return String.format("%s%s/%s/%s", websiteUrl, urls.first, token, path);
    }

    public TaskResult<Boolean> applyChargeOverride(CarProfile carProfile, ResultCallback<Boolean> callback) {
        return new ApplyChargeOverrideRequest(10, carProfile).execute(callback);
    }

    @Override
    public TaskResult<Boolean> runCommandAsync(ModelInfo commandData, ResultCallback<Boolean> callback) {
        return new RunCommandRequest(10, commandData).execute(callback);
    }

    /**
     * Same as performCommand, with unsubscribe; ExecuteCommandRequest runs it in the background.
     */
    public Boolean executeCommand(ModelInfo modelInfo) throws Exception {
        transportConnection.unsubscribe(modelInfo);
        return true;
    }

    @Override
    public boolean removeListener(StateListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Code 11. The result of sending the form and command pairs goes only to the caller.
     */
    @Override
    public TaskResult<JSONObject> signUp(final RegistrationForm request, final LinkedList<StringPair2> commands, ResultCallback<JSONObject> callback) {
        return new DeviceRequest<JSONObject>(11) {
            @Override
            protected JSONObject runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
                return connection.sendCommand(request, commands);
            }

            @Override
            protected void notifyListener(StateListener listener, JSONObject result) {
            }

            @Override
            protected boolean shouldRefresh(JSONObject result) {
                return false;
            }
        }.execute(callback);
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Returns false and notifies nobody when the state is unchanged. Otherwise it logs the change,
     * stores the new state and calls onStatus on each listener.
     */
    private boolean setConnectionState(Charger.ConnectionState newState) {
        if (connectionState == newState) return false;
        Log.v("JuiceBoxImpl", "Switch state " + id + ": " + connectionState + " -> " + newState);
        connectionState = newState;
        for (StateListener listener : listeners) {
            listener.onStatus(this, connectionState);
        }
        return true;
    }

    /**
     * Code 9. The result of handleUpdate goes only to the caller; no cache changes.
     */
    @Override
    public TaskResult<Boolean> sendConfig(final StatusRecord update, ResultCallback<Boolean> callback) {
        return new DeviceRequest<Boolean>(9) {
            @Override
            protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
                return connection.handleUpdate(update);
            }

            @Override
            protected void notifyListener(StateListener listener, Boolean result) {

            }

            @Override
            protected boolean shouldRefresh(Boolean result) {
                return false;
            }
        }.execute(callback);
    }

    /**
     * Sends the info to the charger; the local info changes only when the follow-up fetch is
     * accepted.
     */
    @Override
    public void setInfo(Device newDetailsEntry) {
        pushInfo(newDetailsEntry, null);
    }

    @Override
    public TaskResult<ChargingSession.SessionList> fetchRecord(final String key, final ResultCallback<ChargingSession.SessionList> callback) {
        return new DeviceRequest<ChargingSession.SessionList>(11) {
            @Override
            protected ChargingSession.SessionList runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
                return connection.getSchedule(key);
            }

            @Override
            protected void notifyListener(StateListener listener, ChargingSession.SessionList result) {

            }

            @Override
            protected boolean shouldRefresh(ChargingSession.SessionList result) {
                return true;
            }
        }.execute(callback);
    }

    /**
     * Code 2. While flag 2 is set, FetchInfoRequest discards its replies.
     */
    @Override
    public TaskResult<Boolean> pushInfo(Device newDetailsEntry, ResultCallback<Boolean> callback) {
        return new PushInfoRequest(2, newDetailsEntry).execute(callback);
    }

    @Override
    public void setChargeEnabledNoCallback(boolean enabled) {
        setChargeEnabled(enabled, null);
    }

    @Override
    public void applySettings(BoxSettings toApply) {
        applySettingsAsync(toApply, null);
    }

    /**
     * Code 6. The returned future completes when the write finishes, before the state fetch it may
     * start.
     */
    public TaskResult<Boolean> applySettingsAsync(final BoxSettings toApply, final ResultCallback<Boolean> callback) {
        return new ApplySettingsRequest(6, toApply).execute(callback);
    }

    @Override
    public TaskResult<Boolean> pushSchedule(final ChargeSchedule newSchedule, ResultCallback<Boolean> callback) {
        // Code 4. While flag 4 is set, FetchScheduleRequest discards its replies.
        return new PushScheduleRequest(4, newSchedule).execute(callback);
    }

    @Override
    public TaskResult<NotificationSettings> fetchNotification(final ResultCallback<NotificationSettings> callback) {
        return new FetchNotificationRequest(11).execute(callback);
    }

    @Override
    public TaskResult<Boolean> pushNotification(final NotificationSettings newCommand, ResultCallback<Boolean> callback) {
        // Code 11. Success triggers a notification refetch that updates the cache.
        return new PushNotificationRequest(11, newCommand).execute(callback);
    }

    /**
     * Ignored when the new transport is null or the same instance. The new session gets the
     * current token, then info, schedule and state are fetched through it.
     */
    private void switchTransport(ServerApi newTransport) {
        if (transport == newTransport || newTransport == null) return;
        transport = newTransport;
        transportConnection = newTransport.openSession(getId(), urls);
        transportConnection.rename(token);
        fetchInfo(null);
        fetchSchedule(null);
        getStateCallbackTarget();
    }

    /**
     * If the lookup fails, the current transport stays in place.
     */
    private void attachTransport(BoxManager boxManager) {
        boxManager.newFetchBoxTask(getId(), new BoxManager.ConnectCallback() {
            @Override
            public void onConnected(Throwable err, ServerApi server, LastPing last) {
                if (err != null) return;
                switchTransport(server);
            }
        });
    }

    @Override
    public TaskResult<Boolean> setTariff(final Utility utility, final Tariff schedule, ResultCallback<Boolean> callback) {
        // Code 11. The utility and tariff are sent together through authenticate, and info is
        // refetched after a success.
        return new PushConfigRequest(11, utility, schedule).execute(callback);
    }

    @Override
    public TaskResult<Boolean> setTariffEnabled(final boolean enabled, ResultCallback<Boolean> callback) {
        // Code 11. The flag is sent through setActive and info is refetched after a success;
        // tariffOptimizationEnabled changes only on the next tariff flag fetch.
        return new SetChargeEnabledRequest(11, enabled).execute(callback);
    }

    /**
     * Stored locally only; nothing is sent to the charger.
     */
    @Override
    public void setSavedEnergy(float newEnable) {
        savedEnergyToAdd = newEnable;
    }


    /**
     * Base of every device call. execute stamps the request and runs runRequest on the thread
     * pool; onPostExecute then delivers the outcome on the thread AsyncTask posts results to.
     * Subclasses supply the call, decide in shouldRefresh whether listeners hear of a success, and
     * choose the listener method. Each instance can run only once, as AsyncTask allows one
     * execute.
     */
    abstract class DeviceRequest<V> extends AsyncTask<Void, Void, Void> {
        /**
         * Index into clock and the flag other requests check. Several request types share a code;
         * for example, code 11 is used by many of them.
         */
        private final int requestCode;
        ResultCallback<V> callback;
        private Exception error;
        TaskResult<V> future;
        /**
         * Counter value from clock.increment at execute time; fetch requests compare it with the
         * deadline fields.
         */
        public long startTime;
        private Integer errorCode;
        private V result;

        public DeviceRequest(int clock) {
            this.requestCode = clock;
        }

        protected JuiceBoxDevice getOwner() {
            return JuiceBoxDevice.this;
        }

        /**
         * Resets the future and callback, then bumps the counter before starting, so startTime
         * orders this request against deadlines recorded later. If the executor refuses the task,
         * for example because this instance already ran, onPostExecute runs at once with the error
         * and the caller still gets a completed future.
         */
        public TaskResult<V> execute(ResultCallback<V> onComplete) {
            future = new TaskResult<>();
            callback = onComplete;
            startTime = clock.increment(requestCode);
            try {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            } catch (Exception e) {
                error = e;
                onPostExecute(null);
            }
            return future;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the session field once, so the connection passed to runRequest stays fixed
                // even if switchTransport replaces the field meanwhile.
                ServerApi.ChargerSession conn = transportConnection;
                // 1202: no transport available
                if (conn == null) throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_TRANSPORT, null, null);
                result = runRequest(conn);
            } catch (JuiceBoxException e) {
                error = e;
                errorCode = e.getCode();
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // The future is completed before any callback runs, so callbacks see the final value
            // or error.
            future.setResultWithCode(result, error, errorCode);
            boolean updateMemo;

            // Failures always reach listeners through onFailure. Successes reach them only when
            // shouldRefresh returns true, and shouldRefresh runs only on success.
            if (error != null) {
                lastException = error;
                if (error instanceof JuiceBoxException) {
                    errorCode = ((JuiceBoxException) error).getCode();
                }
                updateMemo = true;
            } else {
                lastException = null;
                updateMemo = shouldRefresh(result);
            }
            // Called for every outcome, including the failure path taken straight from execute,
            // and before any callback runs.
            clock.acknowledge(requestCode);
            // errors with code 1010 are not reported to the callback
            if (callback != null && (error == null || !(error instanceof JuiceBoxException) || ((JuiceBoxException) error).getCode() != 1010)) {
                callback.onComplete(future);
            }
            if (updateMemo) {
                for (StateListener listener : listeners) {
                    if (error != null) {
                        listener.onFailure(getOwner(), error);
                    } else {
                        notifyListener(listener, result);
                    }
                }
            }
        }

        protected abstract V runRequest(ServerApi.ChargerSession connection) throws Exception;

        protected abstract void notifyListener(StateListener listener, V result);

        /**
         * Runs after a success. It may update caches and start follow-up requests, and its return
         * value decides whether notifyListener runs for each listener.
         */
        protected abstract boolean shouldRefresh(V result);
    }

    /**
     * Code 10; notifyListener would report the cached info.
     */
    class UpdateNameRequest extends DeviceRequest<Boolean> {
        private final String newName;

        public UpdateNameRequest(int clock, String newName) {
            super(clock);
            this.newName = newName;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws Exception {
            return connection.isRegistered(newName);
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {
            listener.onUpdate(JuiceBoxDevice.this, info);
        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            fetchInfo(null);
            return false;
        }
    }

    /**
     * Code 8, used by updateToken. The string returned by getHash becomes the device token and the
     * session name, and listeners get onDisconnected after a success.
     */
    class SetTokenRequest extends DeviceRequest<String> {
        final String token;

        SetTokenRequest(int clock, final String token) {
            super(clock);
            this.token = token;
        }

        @Override
        protected String runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.getHash(token);
        }

        @Override
        protected boolean shouldRefresh(String result) {
            JuiceBoxDevice.this.token = result;
            if (transportConnection != null) {
                transportConnection.rename(JuiceBoxDevice.this.token);
            }
            return true;
        }

        @Override
        protected void notifyListener(Charger.StateListener listener, String result) {
            listener.onDisconnected(getOwner());
        }
    }

    /**
     * Code 5, started here only through getStateCallbackTarget, so at most one runs at a time from
     * that path.
     */
    class FetchStateRequest extends DeviceRequest<BoxStatus> {

        public FetchStateRequest(int clock) {
            super(clock);
        }

        /**
         * True while flag 7 or 6 is set. Flag 6 is the code ApplySettingsRequest and
         * SetChargingRequest run under.
         */
        boolean isBusy() {
            return clock.isFlagSet(7) || clock.isFlagSet(6);
        }

        /**
         * Stale when a write recorded stateDeadline at or after this fetch's start stamp. Example:
         * deadline 12 and startTime 12 make the fetch stale, so the reply is replaced by a new
         * fetch instead of being stored.
         */
        boolean isStale() {
            return stateDeadline >= startTime;
        }

        @Override
        protected BoxStatus runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
            return connection.getState();
        }

        @Override
        protected void notifyListener(StateListener listener, BoxStatus result) {
            listener.onStateUpdated(getOwner(), result);
        }

        @Override
        protected boolean shouldRefresh(BoxStatus result) {
            boolean updated;
            if (!isBusy()) {
                if (!isStale()) {
                    state = result;
                    updated = true;
                } else {
                    // A fresh fetch takes the stale one's place, and the stale reply is not shown
                    // to listeners.
                    getStateCallbackTarget();
                    updated = false;
                }
            } else {
                updated = false;
            }
            // Runs after every successful state fetch, accepted or not, so each poll also checks
            // whether the other caches have expired.
            refreshSchedule();
            refreshNotification();
            refreshInfo();
            return updated;
        }
    }

    /**
     * Code 10. With no car, isReady is asked; with a car, isSupported is asked for its id. On
     * success with a cached state, the state's car is cleared or set to that id, and a new
     * BoxSettings is filled from the state, given the car's battery size in Wh (the default
     * model's when clearing) and current 0, then sent through applySettingsAsync. Listeners are
     * never notified directly.
     */
    class ApplyChargeOverrideRequest extends DeviceRequest<Boolean> {
        private final CarProfile targetCar;

        ApplyChargeOverrideRequest(int clock, CarProfile carProfile) {
            super(clock);
            this.targetCar = carProfile;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            CarProfile car = targetCar;
            if (car == null) {
                return connection.isReady();
            }
            return connection.isSupported(car.getCarId());
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            if (result && state != null) {
                if (targetCar == null) {
                    state.carId = null;
                    BoxSettings settings = new BoxSettings();
                    settings.applyTo(state);
                    settings.setTimeout(ModelInfo.getDefault().getBatterySizeWh());
                    settings.setCurrent(0);
                    applySettingsAsync(settings, null);
                    return false;
                }
                state.carId = targetCar.getCarId();
                BoxSettings settings = new BoxSettings();
                settings.applyTo(state);
                settings.setTimeout(targetCar.getBatterySizeWh());
                settings.setCurrent(0);
                applySettingsAsync(settings, null);
            }
            return false;
        }
    }

    /**
     * After a successful push, whatever the Boolean result, infoDeadline is set from counter 1 and
     * a fresh info fetch starts to read the change back.
     */
    class PushInfoRequest extends DeviceRequest<Boolean> {
        private final Device newDetailsEntry;

        public PushInfoRequest(int clock, Device newDetailsEntry) {
            super(clock);
            this.newDetailsEntry = newDetailsEntry;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
            return connection.handleAlert(newDetailsEntry);
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            infoDeadline = clock.getCount(1);
            fetchInfo(null);
            return false;
        }
    }

    /**
     * Code 11; sends the utility and tariff as one pair through authenticate.
     */
    class PushConfigRequest extends DeviceRequest<Boolean> {
        private final Utility utility;
        private final Tariff schedule;

        public PushConfigRequest(int clock, Utility utility, Tariff schedule) {
            super(clock);
            this.utility = utility;
            this.schedule = schedule;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.authenticate(new UtilityTariffPair(utility, schedule));
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            fetchInfo(null);
            return true;
        }
    }

    /**
     * Code 11. Every reply is stored and timestamped; unlike info and schedule, there is no flag
     * or deadline check.
     */
    class FetchNotificationRequest extends DeviceRequest<NotificationSettings> {
        public FetchNotificationRequest(int clock) {
            super(clock);
        }

        @Override
        protected NotificationSettings runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.getNotificationSettings();
        }

        @Override
        protected void notifyListener(StateListener listener, NotificationSettings result) {

        }

        @Override
        protected boolean shouldRefresh(NotificationSettings result) {
            notification = result;
            notificationTimestamp = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Code 3. It checks flag 4, PushScheduleRequest's code, and scheduleDeadline in the same way
     * info fetches check theirs.
     */
    class FetchScheduleRequest extends DeviceRequest<ChargeSchedule> {

        public FetchScheduleRequest(int clock) {
            super(clock);
        }

        @Override
        protected ChargeSchedule runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
            return connection.getConfig();
        }

        @Override
        protected void notifyListener(StateListener listener, ChargeSchedule result) {
            listener.onResponse(getOwner(), result);
        }

        @Override
        protected boolean shouldRefresh(ChargeSchedule result) {
            // Example: a push records scheduleDeadline 5; a fetch stamped 5 is dropped, while one
            // stamped 6 is stored and listeners get onResponse.
            if (!clock.isFlagSet(4) && scheduleDeadline < startTime) {
                schedule = result;
                scheduleTimestamp = SystemClock.elapsedRealtime();
                // Each accepted schedule also refreshes the tariff flag that isCharging combines
                // with it.
                fetchTariffFlag(null);
                return true;
            }
            return false;
        }
    }

    /**
     * After a success, scheduleDeadline is set from counter 3, FetchScheduleRequest's code, and
     * both schedule and info are refetched.
     */
    class PushScheduleRequest extends DeviceRequest<Boolean> {
        private final ChargeSchedule newSchedule;

        PushScheduleRequest(int clock, ChargeSchedule newSchedule) {
            super(clock);
            this.newSchedule = newSchedule;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
            return connection.handleMessage(newSchedule);
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            scheduleDeadline = clock.getCount(3);
            fetchSchedule(null);
            fetchInfo(null);
            return false;
        }
    }

    /**
     * The result is the "success" field of the reply; org.json's getBoolean throws JSONException
     * when that field is missing, and the exception becomes the request error.
     */
    class PushNotificationRequest extends DeviceRequest<Boolean> {
        private final NotificationSettings newCommand;

        public PushNotificationRequest(int clock, NotificationSettings newCommand) {
            super(clock);
            this.newCommand = newCommand;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.sendRequest(newCommand).getBoolean("success");
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            fetchNotification(null);
            return true;
        }
    }

    /**
     * Code 11, used by setTariffEnabled; sends the flag through setActive and refetches info on
     * success.
     */
    class SetChargeEnabledRequest extends DeviceRequest<Boolean> {
        private final boolean override;

        SetChargeEnabledRequest(int clock, boolean override) {
            super(clock);
            this.override = override;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.setActive(override);
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            fetchInfo(null);
            return true;
        }
    }

    /**
     * Code 11, used by requestNewToken. The string from getPreference becomes the device token and
     * the session name.
     */
    class RequestNewTokenRequest extends DeviceRequest<String> {
        final String token;

        RequestNewTokenRequest(int clock, String token) {
            super(clock);
            this.token = token;
        }

        @Override
        protected String runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.getPreference(token);
        }

        @Override
        protected void notifyListener(Charger.StateListener listener, String result) {
            listener.onDisconnected(getOwner());
        }

        @Override
        protected boolean shouldRefresh(String result) {
            JuiceBoxDevice.this.token = result;
            if (transportConnection != null) {
                transportConnection.rename(JuiceBoxDevice.this.token);
            }
            return true;
        }
    }

    /**
     * Code 6. On success, the cached state's override takes the requested value at once. Then
     * stateDeadline is set from counter 5 and a state fetch starts, so replies from fetches
     * stamped no later than that are fetched again instead of being stored.
     */
    class SetChargingRequest extends DeviceRequest<Boolean> {
        private final boolean enabled;

        public SetChargingRequest(int clock, boolean enabled) {
            super(clock);
            this.enabled = enabled;

        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.setEnabled(enabled);
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            if (result && state != null) {
                state.override = enabled;
            }
            stateDeadline = clock.getCount(5);
            getStateCallbackTarget();
            return false;
        }
    }

    /**
     * Code 10. It calls verifyToken on the session field with the given name, then refetches info
     * after a success.
     */
    class DeleteEntryRequest extends DeviceRequest<Boolean> {
        private final String name;

        public DeleteEntryRequest(int clock, String name) {
            super(clock);
            this.name = name;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws Exception {
            return transportConnection.verifyToken(name);
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            fetchInfo(null);
            return false;
        }
    }

    /**
     * Code 10. It runs performCommand, which subscribes through the session, and refetches info
     * after a success.
     */
    class RunCommandRequest extends DeviceRequest<Boolean> {
        private final ModelInfo commandData;

        public RunCommandRequest(int clock, ModelInfo commandData) {
            super(clock);
            this.commandData = commandData;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws Exception {
            return performCommand(commandData);
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            fetchInfo(null);
            return false;
        }
    }

    /**
     * Code 10. It runs executeCommand, which unsubscribes through the session, and refetches info
     * after a success.
     */
    class ExecuteCommandRequest extends DeviceRequest<Boolean> {
        private final ModelInfo commandData;

        public ExecuteCommandRequest(int clock, ModelInfo commandData) {
            super(clock);
            this.commandData = commandData;
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws Exception {
            return executeCommand(commandData);
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {

        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            fetchInfo(null);
            return false;
        }
    }

    /**
     * Code 8. The Boolean from isOnline goes to the caller, and listeners get onDisconnected after
     * a success.
     */
    class checkChargingReachableRequest extends DeviceRequest<Boolean> {
        public checkChargingReachableRequest(int clock) {
            super(clock);
        }

        @Override
        protected Boolean runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException {
            return connection.isOnline();
        }

        @Override
        protected void notifyListener(StateListener listener, Boolean result) {
            listener.onDisconnected(getOwner());
        }

        @Override
        protected boolean shouldRefresh(Boolean result) {
            return true;
        }
    }

    /**
     * Raw-data half of fetchMergedHistory, under code 1. Its result reaches only the merge
     * callbacks.
     */
    class FetchRawHistoryRequest extends DeviceRequest<PointSeries> {

        private final String date;

        public FetchRawHistoryRequest(int clock, String date) {
            super(clock);
            this.date = date;
        }

        @Override
        protected PointSeries runRequest(ServerApi.ChargerSession connection) throws JuiceBoxException, JSONException {
            return connection.getProfile(date);
        }

        @Override
        protected void notifyListener(StateListener listener, PointSeries result) {

        }

        @Override
        protected boolean shouldRefresh(PointSeries result) {
            return true;
        }
    }
}
