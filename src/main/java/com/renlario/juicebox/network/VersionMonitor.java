/*
 * Keeps two remote facts current on a background thread: the app version requirements read from a
 * JSON file, and a Terms Of Service version made by hashing the downloaded license page. Results
 * reach listeners through a Handler on the main looper, so listener callbacks run on the main
 * thread. The private PreferenceStore is registered first as a listener and saves what it is told,
 * and its saved values seed the fields on the next launch. The constructor starts the thread; stop
 * ends it by clearing active and waking the wait, and start can then create a fresh one.
 */
package com.renlario.juicebox.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONObject;

/** Monitors the app version requirements and the Terms Of Service version, and notifies listeners about changes */
public class VersionMonitor
{
    public VersionMonitor(Context context)
    {
        // store must exist before the fields are seeded and before the thread starts, since
        // runLoop and computeTosVersion call into it.
        store = new PreferenceStore(context);

        addListener(store);

        minVersion = store.getMinVersion();
        targetVersion = store.getTargetVersion();
        tosVersion = store.getTosVersion();

        // Bound to the main looper, so messages posted from the background thread are handled, and
        // listeners notified, on the main thread.
        handler = new Handler(context.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                VersionMonitor.this.handleMessage(msg.what, msg.obj);
            }
        };

        start();
    }

    /**
     * Computes TOS version by reading a reference copy of TOS from the server and
     * computing a short hash from that value.
     *
     * WARNING: Calling this method in UI thread is a BAD idea!
     *
     * If the hash fails to compute, 0 is returned.
     */
    private long computeTosVersion()
    {
        long version = 0;

        Log.d("JBNet", "Calculating TOS version");

        HttpURLConnection connection = null;

        try
        {
            // MessageDigest for MD5 produces the 16 bytes split below; the body is read in
            // 2048-byte chunks until read returns zero or less.
            MessageDigest hash = MessageDigest.getInstance("MD5");
            connection = (HttpURLConnection)new URL(getLicenseUrl()).openConnection();
            // Timeouts are 20,000 ms to connect and 180,000 ms to read.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(180 * 1000);

            InputStream stream = connection.getInputStream();

            byte[] buf = new byte[2048];

            for (;;)
            {
                int length = stream.read(buf);
                if (length <= 0)
                {
                    break;
                }
                hash.update(buf, 0, length);
            }

            // Generate a 16-byte hash and XOR the two 8-byte halves together

            ByteBuffer bb = ByteBuffer.wrap(hash.digest());
            version = bb.getLong();
            version ^= bb.getLong();
            // 0 is the failure value returned from the catch blocks and checked by callers, so a
            // real hash whose halves XOR to 0 is remapped to 1.
            if (version == 0)
            {
                version = 1;
            }

            // Reached only on success; a failed download returns 0 without stamping the date here.
            store.markTosChecked();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return version;
    }

    private void refreshTosVersion()
    {
        // Skip the check if the reference TOS was checked less than a day ago

        long tosDate = store.getTosDate();

        // 24 * 3600 * 1000 is 86,400,000 ms: a check stamped at time t is skipped until
        // currentTimeMillis passes t + 86,400,000. A stored 0 means never checked.
        if (tosDate != 0 && tosDate + 24 * 3600 * 1000 >= System.currentTimeMillis())
        {
            return;
        }

        // The reference TOS was not checked yet, or has been checked more than a day ago --
        // fetch it from the server and compute a hash

        long version = computeTosVersion();

        // If the hash changed and is valid, send out a notification.

        if (version != 0 && version != tosVersion)
        {
            // A failed compute (0) or an unchanged hash sends nothing; a new nonzero value is
            // posted as a Long in msg.obj.
            tosVersion = version;
            handler.sendMessage(handler.obtainMessage(MSG_TOS_VERSION, version));
        }

        // Stamped even when the download failed, so this path waits another day before retrying.
        store.markTosChecked();
    }

    private void checkVersion()
    {
        HttpURLConnection connection = null;

        try
        {
            connection = (HttpURLConnection)new URL("https://updates.contractor.example/jbox/version.json").openConnection();
            // Any failure here, including a network error or bad JSON, lands in the catch below.
            String json = readConnection(connection);

            JSONObject object = new JSONObject(json);

            // Missing keys count as 0, so a file without them still counts as valid version info.
            int minVersion = object.optInt("minVersion", 0);
            int targetVersion = object.optInt("targetVersion", 0);

            // Notify listeners asynchronously if version requirements change

            boolean notify = this.minVersion != minVersion || this.targetVersion != targetVersion;
            this.minVersion = minVersion;
            this.targetVersion = targetVersion;

            if (notify)
            {
                handler.sendEmptyMessage(MSG_VERSION_REQUIREMENTS);
            }
        }
        catch (Exception e)
        {
            // -1 in either field makes hasNoVersionInfo true, which shortens the loop's wait to
            // one minute; no listener is told about the failure.
            minVersion = targetVersion = -1;

            e.printStackTrace();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    private void fetchTosVersion()
    {
        // Make sure reference TOS version is initialized

        if (tosVersion == 0)
        {
            // tosVersion is seeded from storage, so the network is used here only when nothing was
            // saved or after resetTosVersion; a failure leaves 0, and the message below then
            // carries 0.
            tosVersion = computeTosVersion();
        }

        // Notify all listeners about the current TOS version

        handler.sendMessage(handler.obtainMessage(MSG_TOS_VERSION, tosVersion));
    }

    private void runLoop()
    {
        // Short delay before the first check
        try
        {
            Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
        }

        // We can receive the current TOS version immediately
        fetchTosVersion();

        Log.d("JBNet", "Started version thread");

        // Comparing versionThread with the current thread makes an old thread, replaced by stop
        // followed by start, exit on its next pass instead of running alongside the new one.
        while (active && versionThread == Thread.currentThread())
        {
            checkVersion();
            refreshTosVersion();

            if (hasNoVersionInfo())
            {
                try
                {
                    synchronized (lock)
                    {
                        // Rechecked under the lock so that a stop whose notifyAll ran just before
                        // this point is noticed instead of sleeping through the whole wait.
                        if (active && versionThread == Thread.currentThread())
                        {
                            // Retries after 60,000 ms while version info is missing.
                            lock.wait(60 * 1000);
                        }
                    }
                }
                catch (InterruptedException ignored)
                {
                }
            }
            else
            {
                try
                {
                    synchronized (lock)
                    {
                        if (active && versionThread == Thread.currentThread())
                        {
                            // 12 * 3600 * 1000 is 43,200,000 ms between successful checks; stop
                            // wakes the wait early.
                            lock.wait(12 * 3600 * 1000);
                        }
                    }
                }
                catch (InterruptedException ignored)
                {
                }
            }
        }

        Log.d("JBNet", "Stopped version thread");
    }

    private boolean hasNoVersionInfo()
    {
        return minVersion < 0 || targetVersion < 0;
    }

    public long getTosVersion()
    {
        return tosVersion;
    }

    public boolean isTosKnown()
    {
        // Becomes true once the first TOS message is handled on the main thread, even one carrying
        // 0.
        return tosKnown;
    }

    /** Resets the cached TOS version */
    public void resetTosVersion()
    {
        tosVersion = 0;

        // With false, PreferenceStore writes nothing, so only the in-memory field is cleared.
        store.onTosVersionChanged(false, tosVersion);
    }

    public void start()
    {
        // Does nothing while active, so repeated calls never start a second thread.
        if (!active)
        {
            active = true;

            // threadCounter numbers each thread's name.
            versionThread = new Thread("JBNetwork-" + threadCounter++)
            {
                @Override
                public void run()
                {
                    runLoop();
                }
            };
            versionThread.start();
        }
    }

    public void stop()
    {
        if (active)
        {
            // active is cleared before the notify, so the woken loop sees it false and exits.
            active = false;
            synchronized (lock)
            {
                lock.notifyAll();
            }
        }
    }

    public void removeListener(VersionListener listener)
    {
        listeners.remove(listener);
    }

    public void addListener(VersionListener listener)
    {
        // Removing first keeps a listener from being registered twice and moves it to the end of
        // the notification order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    private void handleMessage(int code, Object data)
    {
        switch (code)
        {
            case MSG_VERSION_REQUIREMENTS:
                // The fields are copied once so that every listener and the log see the same pair
                // even if the background thread changes them meanwhile.
                int minVersion = this.minVersion;
                int targetVersion = this.targetVersion;

                Log.d("JBNet", "New version requirments: " + minVersion + " -> " + targetVersion);

                for (VersionListener listener : listeners)
                {
                    listener.onVersionRequirementsChanged(minVersion, targetVersion);
                }
                break;
            case MSG_TOS_VERSION:
                // Both senders box a long into msg.obj, so the cast to Long matches.
                long version = (Long)data;

                Log.d("JBNet", "TOS version: " + Long.toHexString(version));

                tosKnown = true;

                for (VersionListener listener : listeners)
                {
                    // trial is true only for a nonzero version, so PreferenceStore saves
                    // successful hashes only.
                    listener.onTosVersionChanged(version != 0, version);
                }
                break;
        }
    }

    public static String readConnection(HttpURLConnection connection)
        throws IOException
    {
        return readStream(connection.getInputStream());
    }

    public static String readStream(InputStream stream)
        throws IOException
    {
        StringBuilder builder = new StringBuilder();

        char[] buf = new char[4096];
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        for (;;)
        {
            // Reads up to 4096 UTF-8 decoded chars per pass and stops when read returns -1 at end
            // of stream.
            int length = reader.read(buf, 0, buf.length);

            if (length < 0)
            {
                break;
            }

            builder.append(buf, 0, length);
        }

        // Returns the entire file as string
        return builder.toString();
    }

    /** Returns URL of the TOS/License document */
    public String getLicenseUrl()
    {
        return "https://dashboard.vendor.example/Home/Licence";
    }

    public interface VersionListener
    {
        /** Notifies about a change in version requirements */
        public void onVersionRequirementsChanged(int minVersion, int targetVersion);

        /** Notifies about a change in Terms Of Service version */
        public void onTosVersionChanged(boolean trial, long version);
    }

    /**
     * Preference store that's used to store version settings between application launches
     */
    private static class PreferenceStore
        implements VersionListener
    {
        public PreferenceStore(Context context)
        {
            prefs = context.getSharedPreferences("jbinfo", Context.MODE_PRIVATE);
        }

        public long getTosDate()
        {
            return prefs.getLong(PREF_TOS_DATE, 0);
        }

        public int getMinVersion()
        {
            // The -1 default matches the field's no-info value, so the first loop pass treats
            // stored-nothing as missing info.
            return prefs.getInt(PREF_MIN_VER, -1);
        }

        public int getTargetVersion()
        {
            return prefs.getInt(PREF_TAR_VER, -1);

        }
        public long getTosVersion()
        {
            // The 0 default means no hash was saved, which makes fetchTosVersion compute one.
            return prefs.getLong(PREF_TOS_VER, 0);
        }

        /**
         * Stamps the time that refreshTosVersion's one-day skip compares against; apply writes
         * asynchronously.
         */
        public void markTosChecked()
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREF_TOS_DATE, System.currentTimeMillis());
            editor.apply();
        }

        @Override
        public void onVersionRequirementsChanged(int minVersion, int targetVersion)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_MIN_VER, minVersion);
            editor.putInt(PREF_TAR_VER, targetVersion);
            editor.apply();
        }

        @Override
        public void onTosVersionChanged(boolean trial, long version)
        {
            if (trial)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(PREF_TOS_VER, version);
                editor.apply();
            }
        }

        private final SharedPreferences prefs;

        private static final String PREF_MIN_VER = "min_version";
        private static final String PREF_TAR_VER = "tar_version";
        private static final String PREF_TOS_DATE = "tos_date";
        private static final String PREF_TOS_VER = "tos_version";
    }

    /**
     * -1 means unknown or failed; these fields are written on the background thread and read on
     * the main thread, hence volatile.
     */
    private volatile int minVersion = -1;
    private volatile int targetVersion = -1;
    private volatile boolean tosKnown = false;
    /**
     * 0 means no valid TOS hash; nonzero values come from computeTosVersion or from storage.
     */
    private volatile long tosVersion = 0;
    private final ArrayList<VersionListener> listeners = new ArrayList<>();
    private final PreferenceStore store;
    private final Handler handler;
    private final Object lock = new Object();
    private volatile boolean active = false;

    private static final int MSG_TOS_VERSION = 1003;
    private static final int MSG_VERSION_REQUIREMENTS = 1001;

    private volatile Thread versionThread;

    static int threadCounter = 1;
}
