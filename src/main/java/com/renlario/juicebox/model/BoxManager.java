/*
 * Keeps the app's chargers in a map keyed by id, saves them as JSON under "box.N" keys in the
 * "box_cache" preferences, and reconciles them with unit lists from the server. The constructor
 * fixes a per-install id, moving it out of the cache file if it is still stored there. It then
 * builds the phone description, sets that id as the server session token and loads the cached
 * boxes. Each stored box has this manager as its state listener, so state updates trigger
 * throttled saves. Adding or removing a box can notify BoxListeners. Server lookups run off the
 * main thread through AsyncTask or CancellableTaskRunner tasks.
 */
package com.renlario.juicebox.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.renlario.juicebox.network.DefaultServerApi;
import com.renlario.juicebox.network.ServerApi;
import com.renlario.juicebox.util.CancellableTaskRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxManager implements Charger.StateListener {
    private ServerApi connection;
    /**
     * Holds a box made with createBox(id, true); it is not in the map or the cache. findBox falls
     * back to it, and attachBox clears it once a box with the same id is stored.
     */
    private JuiceBoxDevice currentBox = null;
    /**
     * Index order in this map decides the "box.N" key each box is saved under.
     */
    private final SimpleArrayMap<String, JuiceBoxDevice> boxes = new SimpleArrayMap<>();
    private final ArrayList<BoxListener> listeners = new ArrayList<>();
    private final SharedPreferences cachePrefs;
    private final SharedPreferences idPrefs;
    private final StringPair deviceInfo;
    /**
     * Holds the elapsedRealtime of the last save; 0 means nothing has been saved yet, so the first
     * unforced save always runs.
     */
    private long lastSaveTime = 0;
    private boolean enabled = true;
    private final Handler handler;

    public BoxManager(Context context) {
        this.handler = new Handler(context.getMainLooper());
        cachePrefs = context.getSharedPreferences("box_cache", Context.MODE_PRIVATE);
        idPrefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String deviceId;

        // the device id used to live in the box cache; move it to its own preferences
        if (cachePrefs.contains("device_id")) {
            deviceId = cachePrefs.getString("device_id", null);
            SharedPreferences.Editor cacheEdit = cachePrefs.edit();
            cacheEdit.remove("device_id");
            cacheEdit.commit();

            SharedPreferences.Editor idEdit = idPrefs.edit();
            idEdit.putString("device_id", deviceId);
            idEdit.commit();
        } else {
            if (idPrefs.contains("device_id")) {
                deviceId = idPrefs.getString("device_id", null);
            } else {
                // A new random id is made only when neither preferences file holds one, and it is
                // kept so later launches reuse it as the session token.
                deviceId = UUID.randomUUID().toString();
                SharedPreferences.Editor edit = idPrefs.edit();
                edit.putString("device_id", deviceId);
                edit.apply();
            }
        }


        // Builds a description such as "Android phone M X ", with a trailing space; a null
        // manufacturer or model is left out.
        StringBuilder builder = new StringBuilder();
        builder.append("Android phone ");
        if (Build.MANUFACTURER != null) {
            builder.append(Build.MANUFACTURER);
            builder.append(" ");
        }
        if (Build.MODEL != null) {
            builder.append(Build.MODEL);
            builder.append(" ");
        }

        // The first value is the device id, which fetchBoxes sends to the server.
        deviceInfo = new StringPair(deviceId, builder.toString());

        DefaultServerApi api = new DefaultServerApi.AzureServerApi();
        api.setSessionToken(deviceId);
        setConnection(api);

        loadBoxes();
    }

    private void setConnection(ServerApi connection) {
        this.connection = connection;
    }

    /**
     * Reads "box.count" and then the keys box.0 to box.(count-1); missing keys, unparsable JSON, a
     * null result or a box without an id are skipped.
     */
    private void loadBoxes() {
        int count = cachePrefs.getInt("box.count", 0);

        for (int i = 0; i < count; i++) {

            final String name = String.format("box.%d", i);
            String json = cachePrefs.getString(name, null);
            if (json == null) {
                continue;
            }

            try {
                JSONObject object = new JSONObject(json);
                Log.d("Mylog", "box " + object);
                JuiceBoxDevice box = JuiceBoxDevice.fromJson(object, this, handler);
                if (box == null || box.getId() == null) {
                    continue;
                }
                // A later entry with the same id replaces an earlier one in the map.
                boxes.put(box.getId(), box);
                box.addListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The polling flag reaches only the stored boxes, not currentBox.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        for (int i = 0; i < boxes.size(); ++i) {
            JuiceBoxDevice box = boxes.valueAt(i);
            if (box == null) {
                continue;
            }
            box.setPolling(this.enabled);
        }
    }

    public Charger addBox(Charger box) {
        return attachBox(box, true);
    }

    public StringPair getDeviceInfo() {
        return deviceInfo;
    }

    public ServerApi getConnection() {
        return connection;
    }

    /**
     * Stops listening to each local box whose id is missing from the server list, but keeps it
     * stored and cached, unlike syncBoxes.
     */
    private void unlinkMissing(UnitInfo[] servers, ArrayList<Charger> local) {
        for (Charger lbox : local) {
            boolean found = false;
            for (UnitInfo sbox : servers) {
                if (lbox.getId().equals(sbox.unitId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                lbox.removeListener(this);
            }
        }
    }

    /**
     * Going active only calls getStateCallbackTarget() on each box and ignores the result; going
     * inactive closes each box with false.
     */
    public void setAllActive(boolean active) {
        for (int i = 0; i < boxes.size(); ++i) {
            JuiceBoxDevice box = boxes.valueAt(i);
            if (box == null) {
                continue;
            }

            if (active) {
                box.getStateCallbackTarget();
            } else {
                box.close(false);
            }
        }
    }

    public boolean removeBox(String id) {
        return deleteBox(id, true);
    }

    /**
     * Deletes stored boxes missing from the server list without events, then creates boxes for
     * server units missing locally. For example, local {A, B} and server {B, C} deletes A and
     * creates C.
     */
    public void syncBoxes(UnitInfo[] servers, ArrayList<Charger> local) {
        for (Charger lbox : local) {
            boolean found = false;
            for (UnitInfo sbox : servers) {
                if (lbox.getId().equals(sbox.unitId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deleteBox(lbox.getId(), false);
            }
        }

        addMissing(servers, local);
    }

    /**
     * The box leaves the map before the forced save, so the saved count drops. With three boxes,
     * deleting one writes box.count 2 and rewrites box.0 and box.1; the old box.2 is left but
     * loadBoxes never reads past the count. Returns false when the id is not stored.
     */
    public boolean deleteBox(String id, boolean createEvent) {
        final JuiceBoxDevice box = boxes.remove(id);
        if (box == null) {
            return false;
        }
        saveBoxes(true);
        box.close(true);
        box.removeListener(this);

        if (createEvent) {
            for (BoxListener listener : listeners) {
                listener.onBoxRemoved(box);
            }
        }
        return true;
    }

    /**
     * Rewrites the cached JSON of the stored entry that is this very instance, applying at once; a
     * box not in the map, such as currentBox, is not written.
     */
    private void removeBoxRef(Charger box) {
        for (int i = 0; i < boxes.size(); ++i) {
            if (boxes.valueAt(i) == box) {
                this.saveBox(i, null);
            }
        }
    }

    /**
     * A null box falls back to currentBox, which promotes a temporary box to a stored one. Boxes
     * that are not JuiceBoxDevice are rejected with null.
     */
    public Charger attachBox(Charger box, boolean createEvent) {
        if (box == null)
            box = currentBox;

        if (box == null)
            return null;

        if (!(box instanceof JuiceBoxDevice)) {
            return null;
        }

        // currentBox is cleared when it is this box or shares its id, since the stored copy now
        // answers findBox.
        if (currentBox == box) {
            currentBox = null;
        }
        if (currentBox != null) {
            if (currentBox.getId().equals(box.getId())) {
                currentBox = null;
            }
        }

        final JuiceBoxDevice casted = (JuiceBoxDevice) box;
        // A stored box with the same id is replaced and closed.
        final JuiceBoxDevice previous = boxes.put(casted.getId(), casted);
        if (previous != null && previous != casted) {
            previous.close(false);
            previous.removeListener(this);
        }

        // Listener, forced save, state target and events follow the map change, so the saved count
        // already includes the new box.
        box.addListener(this);
        saveBoxes(true);

        box.getStateCallbackTarget();

        if (createEvent) {
            for (BoxListener listener : listeners) {
                listener.onBoxAdded(box);
            }
        }

        return box;
    }

    /**
     * Returns the same instance as getDeviceInfo(), not a new pair.
     */
    public StringPair getDeviceInfoCopy() {
        return deviceInfo;
    }

    /**
     * An unforced save within 180000 ms of the last one is skipped. Last save at 100000 ms and an
     * update at 250000 ms gives 150000, so it is skipped. elapsedRealtime is not affected by
     * wall-clock changes.
     */
    private void saveBoxes(boolean force) {
        // unforced saves happen at most once every three minutes
        if (!force && lastSaveTime != 0 && (SystemClock.elapsedRealtime() - lastSaveTime) < 3 * 60 * 1000) {
            return;
        }

        lastSaveTime = SystemClock.elapsedRealtime();
        SharedPreferences.Editor editor = cachePrefs.edit();
        editor.putInt("box.count", boxes.size());

        // Every key is written to one editor and applied once, so count and entries reach the file
        // together.
        for (int i = 0; i < boxes.size(); ++i) {
            saveBox(i, editor);
        }

        editor.apply();
    }

    /**
     * Each server unit whose id is not in the local list is created and stored without listener
     * events.
     */
    public void addMissing(UnitInfo[] servers, ArrayList<Charger> local) {
        for (UnitInfo sbox : servers) {
            boolean found = false;
            for (Charger lbox : local) {
                if (lbox.getId().equals(sbox.unitId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                createBoxWithDetails(sbox.unitId, sbox.getToken(), sbox.name);
            }
        }
    }

    public int getBoxCount() {
        return boxes.size();
    }

    /**
     * Unlike getBoxById, this also finds the temporary currentBox.
     */
    public Charger findBox(String id) {
        if (id == null) {
            return null;
        }

        JuiceBoxDevice box = boxes.get(id);
        if (box == null && currentBox != null) {
            if (currentBox.getId().equals(id)) {
                return currentBox;
            }
        }
        return box;
    }

    /**
     * Returns null when there is no server connection.
     */
    public Charger createBox(String id, boolean temporary) {
        ServerApi connection = getConnection();
        if (connection == null) {
            return null;
        }

        JuiceBoxDevice box = JuiceBoxDevice.create(id, getDeviceInfo(), connection, handler);

        // a temporary box is only kept as the current box, not stored
        if (temporary) {
            currentBox = box;
            return box;
        }
        return addBox(box);
    }

    /**
     * The box is stored without listener events.
     */
    public Charger createBoxWithDetails(String id, String token, String name) {
        ServerApi connection = getConnection();
        if (connection == null) {
            return null;
        }

        Charger box = JuiceBoxDevice.createWithToken(id, token, name, getDeviceInfo(), connection, handler);
        return attachBox(box, false);
    }

    public void removeListener(BoxListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDisconnected(Charger box) {
        removeBoxRef(box);
    }

    /**
     * Adds server units that are missing locally and stops listening to local boxes missing on the
     * server, without deleting anything.
     */
    public void refresh(UnitInfo[] servers, ArrayList<Charger> local) {
        addMissing(servers, local);
        unlinkMissing(servers, local);
    }

    /**
     * The server call runs on the thread pool, and any exception is kept for onPostExecute, which
     * runs on the main thread. On success, stored boxes are synced against a snapshot of
     * themselves and the listener gets a fresh list.
     */
    public void fetchBoxes(final FetchListener listener) {
        new AsyncTask<Void, Void, UnitInfo[]>() {
            Exception error = null;

            @Override
            protected UnitInfo[] doInBackground(Void... params) {
                try {
                    return getConnection().listChargers(getDeviceInfo().first);
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(UnitInfo[] result) {
                if (result == null) {
                    if (listener != null) {
                        listener.onError(error.getLocalizedMessage());
                    }
                    return;
                }

                syncBoxes(result, getBoxes());
                if (listener != null) {
                    listener.onBoxesFetched(getBoxes());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns a new list in map index order; changing it does not change the map.
     */
    public ArrayList<Charger> getBoxes() {
        ArrayList<Charger> boxes = new ArrayList<>();
        int count = this.getBoxCount();
        for (int i = 0; i < count; ++i) {
            boxes.add(this.getBox(i));
        }
        return boxes;
    }

    /**
     * The index must be in 0 to getBoxCount()-1.
     */
    public Charger getBox(int i) {
        return boxes.valueAt(i);
    }

    public Charger getBoxById(String id) {
        if (id == null) {
            return null;
        }

        return boxes.get(id);
    }

    /**
     * Removing first keeps each listener listed once; re-adding one moves it to the end of the
     * notification order.
     */
    public void addListener(BoxListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
     * With a null editor this makes and applies its own; otherwise the caller applies, so
     * saveBoxes can write all keys together.
     */
    private void saveBox(int i, SharedPreferences.Editor edit) {
        SharedPreferences.Editor target;
        if (edit == null) {
            target = cachePrefs.edit();
        } else {
            target = edit;
        }

        JuiceBoxDevice box = boxes.valueAt(i);
        JSONObject obj = box.toJson();
        final String name = String.format("box.%d", i);
        target.putString(name, obj.toString());

        if (edit == null) {
            target.apply();
        }
    }

    @Override
    public void onStatus(Charger unit, Charger.ConnectionState status) {

    }

    @Override
    public void onUpdate(Charger unit, Device device) {
        removeBoxRef(unit);
    }

    @Override
    public void onStateUpdated(Charger unit, BoxStatus status) {
        saveBoxes(false);
    }

    @Override
    public void onResponse(Charger unit, ChargeSchedule response) {
        removeBoxRef(unit);
    }

    @Override
    public void onConnected(Charger unit) {

    }

    @Override
    public void onFailure(Charger unit, Exception e) {

    }

    @Override
    public void onFlagsChanged(JuiceBoxDevice unit, int code) {

    }

    /**
     * Gets onBoxAdded from addBox and createBox, and onBoxRemoved from removeBox; calls with
     * createEvent false send neither.
     */
    public interface BoxListener {
        void onBoxAdded(Charger box);

        void onBoxRemoved(Charger box);
    }

    /**
     * Looks up one charger's last ping through the server API and reports to the callback once the
     * runner goes idle.
     */
    private static class ConnectTask extends CancellableTaskRunner<ServerApi, LastPing> {
        private final String id;
        private final ConnectCallback callback;
        private LastPing result = null;
        private ServerApi connection = null;
        private Throwable error = null;

        public ConnectTask(String id, ConnectCallback callback) {
            this.id = id;
            this.callback = callback;
        }

        @Override
        protected LastPing runInBackground(ServerApi args)
                throws JuiceBoxException, JSONException {
            // No connection is reported as an invalid-transport JuiceBoxException.
            if (args == null) {
                throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_TRANSPORT, null, null);
            }
            return args.fetchChargerInfo(id);
        }

        @Override
        protected void onTaskFinished(ServerApi callArgs, LastPing value, Throwable e) {
            // After the first recorded error, later results are ignored.
            if (error != null) {
                return;
            }

            if (e != null) {
                if (JuiceBoxException.isCode(e, JuiceBoxException.ERROR_INVALID_BAX_ID)) {
                    // this error code is ignored
                    return;
                }

                error = e;
                return;
            }

            if (value == null) {
                return;
            }

            // The first value is kept and replaced only when DefaultServerApi.isPreferred favours
            // the new connection and ping time.
            if (result == null || DefaultServerApi.isPreferred(connection, result.lastPingTime, callArgs, value.lastPingTime)) {
                result = value;
                connection = callArgs;
            }
        }

        @Override
        protected void onIdle() {
            // error, connection and result can each be null; a null value or an ignored invalid-id
            // error leaves all three null.
            callback.onConnected(error, connection, result);
        }
    }

    /**
     * The mailbox string is used as the charger id; the task is returned so the caller can cancel
     * it.
     */
    public CancellableTaskRunner<?, ?> newFetchBoxTask(String mailbox, ConnectCallback callback) {
        CancellableTaskRunner<ServerApi, LastPing> task = new BoxManager.ConnectTask(mailbox, callback);
        task.executeTask(getConnection());
        return task;
    }

    public interface ConnectCallback {
        void onConnected(Throwable error, ServerApi connection, LastPing result);
    }

    /**
     * An inner class, because it reads the outer manager's stored boxes and connection.
     */
    private class SyncTask extends CancellableTaskRunner<ServerApi, UnitInfo[]> {
        private TreeMap<String, UnitInfo> units = new TreeMap<>();
        private Throwable error;
        private SyncCallback callback;

        public SyncTask(SyncCallback callback) {
            this.callback = callback;
        }

        @Override
        protected UnitInfo[] runInBackground(ServerApi args)
                throws JuiceBoxException, JSONException {
            if (args == null) {
                throw new JuiceBoxException(JuiceBoxException.ERROR_INVALID_TRANSPORT, null, null);
            }

            return args.getChargers();
        }

        @Override
        protected void onTaskFinished(ServerApi callArgs, UnitInfo[] value, Throwable e) {
            if (error != null) {
                return;
            }

            if (e != null) {
                error = e;
                return;
            }

            // Units already stored are skipped; otherwise one unit per id is kept and replaced
            // only when isPreferred favours the newer one.
            for (UnitInfo unit : value) {
                if (getBoxById(unit.unitId) != null) {
                    continue;
                }

                UnitInfo old = units.get(unit.unitId);
                if (old == null) {
                    units.put(unit.unitId, unit);
                    continue;
                }

                if (!DefaultServerApi.isPreferred(getConnection(), old.lastPingTime, callArgs, unit.lastPingTime)) {
                    continue;
                }

                units.put(unit.unitId, unit);
            }
        }

        @Override
        protected void onIdle() {
            // units is never null here, so the callback gets an array sorted by unitId; it can be
            // empty, even alongside an error.
            UnitInfo[] units = null;
            if (this.units != null) {
                units = this.units.values().toArray(new UnitInfo[this.units.size()]);
            }
            callback.onSynced(error, units);
        }
    }

    public CancellableTaskRunner<?, ?> newSyncTask(SyncCallback callback) {
        CancellableTaskRunner<ServerApi, UnitInfo[]> task = new SyncTask(callback);
        task.executeTask(getConnection());
        return task;
    }

    public interface SyncCallback {
        void onSynced(Throwable error, UnitInfo[] units);
    }

    public interface FetchListener {
        void onError(String errorMessage);
        void onBoxesFetched(List<Charger> boxes);
    }
}
