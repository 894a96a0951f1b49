/*
 * Runs device requests one at a time on a single background worker and reports each result to a
 * DeviceRequestCallback on the thread that built the queue. Most public methods wrap one
 * WifiCommandClient call in a Runnable and append it to taskQueue. applyNetworkSettings instead
 * pushes a three- or four-step chain to the front, and the worker always takes tasks from the head
 * under runLock. When the queue stays empty for more than five seconds and the phone's SSID no
 * longer matches WifiConnector2's hotspot pattern, the worker tells the WifiDoneListener and stops
 * itself. The shared instance comes from getInstance, the worker runs only after restartWorker,
 * and shutdown undoes both.
 */
package com.renlario.juicebox.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renlario.juicebox.util.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

public class DeviceRequestQueue {
    /**
     * Static, so it outlives any one instance and survives shutdown; restartWorker replaces it,
     * and interruptWorker and shutdown interrupt whichever thread it holds at that moment.
     */
    private static Thread workerThread;
    /**
     * runNextTask also locks this list, so get and remove happen together. Tasks run after the
     * list lock is released, under runLock, so adding from another thread does not wait.
     */
    private final List<Runnable> taskQueue = Collections.synchronizedList(new LinkedList<Runnable>());
    /**
     * Held by runNextTask for the whole of a task run; see restartWorker for why two worker
     * threads can exist at once.
     */
    private final Object runLock = new Object();
    /**
     * Set by getInstance and cleared by shutdown; requireInstance throws while it is null.
     */
    private static DeviceRequestQueue instance = null;
    /**
     * Replaced on every getInstance call, so system services are always looked up through the most
     * recently passed context.
     */
    protected Context context;
    /**
     * Bound to the Looper of the thread that ran the constructor, so every callback posted through
     * it runs on that thread; new Handler() throws on a thread without a Looper.
     */
    private Handler mainHandler;
    /**
     * Told by handleDisconnect when the hotspot is lost; while it is null, disconnects are ignored
     * and the worker keeps polling.
     */
    private WifiDoneListener listener;
    /**
     * Static; shutdown calls resumeSetup on it whenever an instance exists, so it has to be set
     * through setSession before that.
     */
    private static WifiConnector session;
    /**
     * Wall-clock milliseconds at the end of the last task. Because it starts at 0, the first idle
     * check sees a huge gap and runs the SSID check as soon as the queue is first found empty
     * after the 200 ms sleep.
     */
    private long lastActivityTime = 0;

    /**
     * Protected, so callers normally go through getInstance; creating the handler here fixes the
     * callback thread for the queue's lifetime.
     */
    protected DeviceRequestQueue(Context context) {
        this.context = context;
        mainHandler = new Handler();
    }

    /**
     * Only builds the thread; restartWorker starts it. The loop runs tasks back to back, then
     * polls twice 200 ms apart, and it reaches the idle check only when both polls find nothing.
     */
    private void startWorker() {
        workerThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        boolean taskExecuted = runNextTask();
                        if (taskExecuted) {
                            continue;
                        }
                        // An interrupt arriving during this sleep, or already pending, throws and
                        // ends the worker through the catch below.
                        sleep(200);
                        boolean executed = runNextTask();
                        if (executed) {
                            continue;
                        }
                        final long timeout = 5000;
                        // Example: if the last task ended at 10 000 ms and it is now 15 300 ms,
                        // inactiveTime is 5 300, so the SSID check runs; at 14 900 ms it waits for
                        // another round.
                        long inactiveTime = new Date().getTime() - lastActivityTime;
                        if (inactiveTime > timeout) {
                            if (!isOnJuiceNetWifi()) {
                                handleDisconnect();
                            }

                            // Reset even while still on the hotspot, so the SSID check repeats
                            // about every five seconds instead of on every loop.
                            lastActivityTime = System.currentTimeMillis();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Order: resumeSetup runs first, then the worker is interrupted and waiting tasks are dropped.
     * A task already running still finishes and may post its callback. A later getInstance builds
     * a fresh queue, which has no running worker until restartWorker is called.
     */
    public static void shutdown() {
        if (instance != null) {
            session.resumeSetup();
            if (workerThread != null) {
                workerThread.interrupt();
            }
            instance.listener = null;
            instance.taskQueue.clear();
        }
        instance = null;
    }

    /**
     * With a listener, the listener hears first and then the worker's interrupt flag is set,
     * ending its loop at the next isInterrupted check or sleep; without one, nothing happens.
     */
    private void handleDisconnect() {
        if (listener != null) {
            listener.onFinished();
            interruptWorker();
        }
    }

    /**
     * Returns true when a task ran and false when the queue was empty. Locks are taken runLock
     * first, then the list, and the list lock is released before task.run(), so a task that clears
     * the queue on failure does not block on its own queue.
     */
    private boolean runNextTask() {
        synchronized (runLock) {
            final Runnable task;
            synchronized (taskQueue) {
                if (taskQueue.size() == 0) {
                    return false;
                }
                task = taskQueue.get(0);
                taskQueue.remove(0);
            }
            task.run();
            // Stamped after the task, so the five-second idle window starts when the task ends
            // rather than when it started.
            lastActivityTime = new Date().getTime();
            return true;
        }
    }

    /**
     * Interrupts the thread workerThread currently refers to, which after restartWorker may not be
     * the thread making this call.
     */
    private void interruptWorker() {
        workerThread.interrupt();
    }

    /**
     * On failure, every waiting task is dropped before the error is posted, so nothing already
     * queued behind a failed reboot runs. On success, the raw response string is posted.
     */
    private Runnable createRebootTask(final DeviceRequestCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                String rebootResponse = null;
                try {
                    rebootResponse = WifiCommandClient.reboot();
                } catch (final Exception e) {
                    taskQueue.clear();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getLocalizedMessage());
                        }
                    });
                    return;
                }

                final String finalRebootResponse = rebootResponse;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(finalRebootResponse);
                    }
                });
                Log.d("reboot", rebootResponse);
            }
        };
    }

    /**
     * Last step of the applyNetworkSettings chain, and the only step that reports success to its
     * callback; the earlier steps report only failures.
     */
    private Runnable createSaveTask(final DeviceRequestCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                String saveResponse;
                try {
                    saveResponse = WifiCommandClient.saveSettings();
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getLocalizedMessage());
                        }
                    });
                    // Posting before clearing makes no difference here, because both happen on the
                    // worker before it takes its next task.
                    taskQueue.clear();
                    return;
                }

                final String finalSaveResponse = saveResponse;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(finalSaveResponse);
                    }
                });
                Log.d("save", saveResponse);
            }
        };
    }

    /**
     * Unlike the chain steps, a failure here leaves the queue intact. When the failure comes with
     * the phone off the hotspot, the callback is never called; handleDisconnect reports through
     * the listener instead.
     */
    public void connectWifi(final WifiNetwork network, final String passPhrase, final DeviceRequestCallback callback) {
        // Gives the calling thread a Looper if it lacks one; the queued task itself posts through
        // mainHandler, not through this Looper.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String wifiResult;
                try {
                    wifiResult = WifiCommandClient.setWifiCredentials(network, passPhrase);
                } catch (final Exception e) {
                    // Checked only after a failed call, to tell a lost hotspot connection apart
                    // from other failures.
                    boolean isOnJuiceBox = isOnJuiceNetWifi();
                    boolean disconnected = !isOnJuiceBox;
                    if (disconnected) {
                        handleDisconnect();
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getLocalizedMessage());
                        }
                    });
                    return;

                }
                final String finalWifiResult = wifiResult;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(finalWifiResult);
                    }
                });
            }

        };
        taskQueue.add(task);
    }


    /**
     * True when the active network of any type is connected, not only Wi-Fi; false when there is
     * no active network.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The old thread may finish its current task while the new one starts. Tasks still run one at
     * a time because runNextTask holds the run lock.
     */
    public void restartWorker() {
        // An already interrupted thread is not cleared here, but startWorker replaces the
        // reference anyway, so later interrupts always reach the new thread.
        if (workerThread != null && !workerThread.isInterrupted()) {
            workerThread.interrupt();
            workerThread = null;
        }

        startWorker();
        workerThread.start();
    }

    /**
     * Throws a plain Exception before the first getInstance call and after shutdown, instead of
     * creating a queue without a context.
     */
    public static DeviceRequestQueue requireInstance() throws Exception {
        if (instance == null) {
            throw new Exception();
        }
        return instance;
    }

    /**
     * Creates the queue on the first call; every call, including later ones, swaps in the given
     * context.
     */
    public static DeviceRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceRequestQueue(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * autoUpdate goes straight to startUpdate; on failure, waiting tasks are dropped just as for a
     * reboot.
     */
    private Runnable createAutoUpdateTask(final boolean autoUpdate, final DeviceRequestCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                String updateResponse;
                try {
                    updateResponse = WifiCommandClient.startUpdate(autoUpdate);
                } catch (final Exception e) {
                    taskQueue.clear();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getLocalizedMessage());
                        }
                    });
                    return;
                }

                final String finalUpdateResponse = updateResponse;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(finalUpdateResponse);
                    }
                });
                Log.d("autoUpdate", "result response" + updateResponse);
            }
        };
    }

    /**
     * Sends loadOsVersion. A failure posts the exception's localized message, which can be null,
     * and leaves later tasks queued.
     */
    public void queryStatus(final DeviceRequestCallback callback) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                String statusResult;
                try {
                    statusResult = WifiCommandClient.loadOsVersion();
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getLocalizedMessage());
                        }
                    });
                    return;
                }

                final String finalStatusResult = statusResult;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(finalStatusResult);
                    }
                });
            }
        };
        taskQueue.add(task);
    }

    /**
     * First step of the applyNetworkSettings chain. On success it only logs, so the callback hears
     * nothing until the save step; on failure it clears the rest of the chain and anything queued
     * behind it.
     */
    private Runnable createSetSsidTask(final String ssid, final DeviceRequestCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                String ssidResult;
                try {
                    ssidResult = WifiCommandClient.setSsid(ssid);
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getLocalizedMessage());
                        }
                    });
                    taskQueue.clear();
                    return;
                }
                Log.d("setSSID", ssidResult);
            }
        };
    }

    public void setListener(WifiDoneListener listener) {
        this.listener = listener;
    }

    /**
     * Appends at the tail, behind anything already waiting.
     */
    public void enqueueReboot(DeviceRequestCallback callback) {
        taskQueue.add(createRebootTask(callback));
    }

    public static void setSession(WifiConnector session) {
        DeviceRequestQueue.session = session;
    }

    /**
     * Runs after the SSID and optional passphrase steps and before save; like them, it reports
     * only failures and clears the queue when it fails.
     */
    private Runnable createSetWloeTask(final DeviceRequestCallback resultCallback2) {
        return new Runnable() {
            @Override
            public void run() {
                String wloeEnabled;
                try {
                    wloeEnabled = WifiCommandClient.enableWlan();
                } catch (final Exception e) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback2.onError(e.getLocalizedMessage());
                        }
                    });
                    taskQueue.clear();
                    return;
                }
                Log.d("setWloe", wloeEnabled);
            }
        };
    }

    /**
     * The SSID must fit the whole pattern, so a name with extra characters after the three hex
     * digits gives false. A missing or empty SSID gives false, and so does any lookup failure,
     * which is logged.
     */
    public boolean isOnJuiceNetWifi() {
        String ssid;
        try {
            ssid = getCurrentSsid();
        } catch (final Exception e) {
            Log.d("WiConnect ", "Can't get current SSID. " + e.getMessage());
            AppLogger.logWiConnectError("Can't get current SSID. " + e.getMessage());
            return false;
        }

        if (ssid == null || ssid.length() == 0) {
            return false;
        }

        Matcher m = WifiConnector2.getHotspotPattern().matcher(ssid);
        if (m.matches()) {
            return true;
        }

        return false;
    }

    /**
     * All scan attempts run inside this one queue slot, so no other task can run between the
     * retries.
     */
    public void enqueueFetch(final DeviceRequestCallback callback) {
        Runnable fetchTask = new Runnable() {
            @Override
            public void run() {
                fetchAttempt(callback, 0);

            }
        };

        taskQueue.add(fetchTask);
    }

    /**
     * attemptNumber counts from 0, and the error is reported only once it exceeds 2. So attempts 0
     * to 3 are made with a 500 ms wait before each retry, and a steady failure reports after four
     * scans and about 1.5 s of waiting.
     */
    private void fetchAttempt(final DeviceRequestCallback callback, int attemptNumber) {
        final String scanResult;
        try {
            scanResult = WifiCommandClient.scanWlans();
        } catch (final Exception e) {
            if (attemptNumber > 2) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e.getLocalizedMessage());
                    }
                });
                return;
            }
            // wait needs this object's monitor; nothing in this class calls notify, so it acts as
            // a 500 ms pause.
            synchronized (this) {
                try {
                    wait(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // Restores the interrupt flag, so any further wait in this retry chain throws
                    // at once and the worker loop ends after this task.
                    Thread.currentThread().interrupt();
                }
            }
            fetchAttempt(callback, attemptNumber + 1);
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(scanResult);
            }
        });
    }

    /**
     * Sends loadBoxId; as with queryStatus, a failure leaves the queue intact.
     */
    public void readConfig(final DeviceRequestCallback callback) {
        Runnable readTask = new Runnable() {
            @Override
            public void run() {
                String configResult;
                try {
                    configResult = WifiCommandClient.loadBoxId();
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getLocalizedMessage());
                        }
                    });
                    return;
                }

                final String finalConfigResult = configResult;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(finalConfigResult);
                    }
                });
            }
        };
        taskQueue.add(readTask);
    }

    public void enqueueAutoUpdate(boolean enable, DeviceRequestCallback callback) {
        taskQueue.add(createAutoUpdateTask(enable, callback));
    }

    /**
     * These tasks go to the head of the queue, ahead of any waiting tasks, in the order SSID,
     * passphrase (only when not null), enable, save, so a null passphrase gives three steps.
     * addAll on the synchronized list is a single locked call, so no other add can land in the
     * middle of the chain.
     */
    public void applyNetworkSettings(WifiNetwork network, String passPhrase, DeviceRequestCallback resultCallback2) {
        List<Runnable> tasks = new ArrayList<>();
        tasks.add(createSetSsidTask(network.getSsid(), resultCallback2));
        if (passPhrase != null) {
            tasks.add(createSetPasswordTask(passPhrase, resultCallback2));
        }

        tasks.add(createSetWloeTask(resultCallback2));
        tasks.add(createSaveTask(resultCallback2));
        taskQueue.addAll(0, tasks);
    }

    /**
     * Present only when applyNetworkSettings got a non-null passphrase; on failure it clears the
     * queue, so the enable and save steps never run.
     */
    private Runnable createSetPasswordTask(final String passPhrase, final DeviceRequestCallback resultCallback2) {
        return new Runnable() {
            @Override
            public void run() {
                String setPassword;
                try {
                    setPassword = WifiCommandClient.setPassphrase(passPhrase);
                } catch (final Exception e) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback2.onError(e.getLocalizedMessage());
                        }
                    });
                    taskQueue.clear();
                    return;
                }
                Log.d("setPassword", setPassword);
            }
        };
    }

    /**
     * Below API 21, the Wi-Fi NetworkInfo is also consulted; from API 21 on, only WifiManager's
     * connection info decides, and the method throws only when that info is null.
     */
    public String getCurrentSsid() throws Exception {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifi = wifiManager.getConnectionInfo();

        // before API 21 the Wi-Fi network must also report itself as connected
        boolean needCheckNetworkInfo = Build.VERSION.SDK_INT >= 21;
        if (currentWifi == null || (!needCheckNetworkInfo && !networkInfo.isConnected())) {
            throw new Exception();
        }

        // Every double quote is removed, so a reported "Office" becomes Office and can be matched
        // against the hotspot pattern.
        return currentWifi.getSSID().replaceAll("\"", "");
    }


}
