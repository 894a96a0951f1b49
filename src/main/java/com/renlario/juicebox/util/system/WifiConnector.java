/*
 * Moves the phone onto the device's Wi-Fi hotspot during setup and reports when the hotspot can be
 * used. startWifiSetup remembers the current SSID and starts both a WifiConnector2 scan and a
 * ProbeTimer that checks getWifiStatus every 500 ms for up to 20 s. Both report through a wrapped
 * listener, which stops setup on readiness or failure. On readiness at API 21 and above,
 * requestWifiNetwork waits up to 15 s for a Wi-Fi network, binds the process to it if it is the
 * hotspot, and then notifies the caller's listener. resumeSetup unbinds and rejoins the remembered
 * network.
 */
package com.renlario.juicebox.util.system;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;

import com.renlario.juicebox.BaseJuiceBoxApp;
import com.renlario.juicebox.model.StringResources2;
import com.renlario.juicebox.util.AppLogger;

public abstract class WifiConnector implements Retryable {
    /**
     * The network to return to after setup. It is "" when the name could not be read, in which
     * case restartReconnectHelper does not reconnect.
     */
    private String savedSsid = "";
    /**
     * Per-instance 15 s guard for requestWifiNetwork. Null means no request is waiting, and
     * onAvailable relies on that to ignore late callbacks.
     */
    CountDownTimer timeoutTimer;
    /**
     * These three fields are static, so every instance shares one scan helper, one probe timer and
     * one wrapped listener. The latest start replaces them.
     */
    private static WifiConnector2 reconnectHelper;
    private static ProbeTimer activeProbeTimer;
    private static WifiSetupListener setupListener;

    protected abstract void handleActivity(Activity activity);

    protected abstract void handleError(Exception e);

    protected abstract DeviceRequestQueue getWifiStatus();

    protected WifiConnector() {
        this.savedSsid = getCurrentWifiName();
    }

    /*
     * Requests a Wi-Fi network and binds the process to it once it is available and it is the
     * JuiceBox hotspot. Fails if no network shows up within 15 seconds.
     */
    private void requestWifiNetwork(final WifiSetupListener listener) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager)
                    getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            final Handler handler = new Handler(getAppInstance().getMainLooper());

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(final Network network) {
                    // Null here means the timeout has already fired or an earlier onAvailable was
                    // handled, so this callback only unbinds the process and unregisters itself.
                    CountDownTimer pendingTimer = timeoutTimer;
                    if (pendingTimer == null) {
                        unbindNetwork();
                        unregisterCallback();
                        return;
                    }
                    pendingTimer.cancel();
                    timeoutTimer = null;
                    String currentSsid;
                    try {
                        currentSsid = getWifiStatus().getCurrentSsid();
                    } catch (Exception e) {
                        currentSsid = "UNKNOWN";
                    }
                    // A Wi-Fi network that is not the hotspot ends the request with a failure. The
                    // failure is posted to the main looper, so the listener runs on the main
                    // thread.
                    if (!getWifiStatus().isOnJuiceNetWifi()) {
                        AppLogger.logWiConnectError("Connected to another WLAN - " + currentSsid);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed("Can't connect");
                            }
                        });
                        unregisterCallback();
                        return;
                    }
                    // The process is unbound before the new network is bound. API 23 and above use
                    // bindProcessToNetwork; older levels use the static setProcessDefaultNetwork.
                    if (Build.VERSION.SDK_INT >= 23) {
                        connectivityManager.bindProcessToNetwork(null);
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }

                    AppLogger.logWiConnectInfo("Binded network - " + currentSsid);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWifiReady();
                        }
                    });
                }

                private void unregisterCallback() {
                    try {
                        connectivityManager.unregisterNetworkCallback(this);
                    } catch (Exception e) {
                    }
                }
            };
            final WifiSetupListener callbackListener = listener;
            final ConnectivityManager.NetworkCallback registeredCallback = networkCallback;

            // The timer is assigned before the callback is registered, so the first onAvailable
            // finds it set. After 15 s it clears the field, unregisters the callback and posts a
            // failure. Its 5 s ticks do nothing.
            timeoutTimer = new CountDownTimer(15000, 5000) {
                public ConnectivityManager.NetworkCallback networkCallback = registeredCallback;

                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    timeoutTimer = null;
                    AppLogger.logWiConnectWarning("Not connected to Wlan during 15sec, after performing reconnect");

                    try {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                    } catch (Exception e) {
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callbackListener.onFailed(BaseJuiceBoxApp.getInstance().getString(StringResources2.wifi_setup_cant_connect));
                        }
                    });
                }
            }.start();
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        } catch (Exception e) {
            handleError(e);
        }
    }

    private static BaseJuiceBoxApp getAppInstance() {
        return BaseJuiceBoxApp.getInstance();
    }

    /**
     * Uses a fresh helper that is not stored in reconnectHelper. It drops the hotspot if the phone
     * is on it, then rejoins savedSsid unless that is empty.
     */
    private void restartReconnectHelper() {
        WifiConnector2 helper = new WifiConnector2(getAppInstance(), this);
        if (getWifiStatus().isOnJuiceNetWifi())
            helper.disconnect();
        if (savedSsid.isEmpty())
            return;
        helper.connectToSavedNetwork(savedSsid);
    }

    private void unbindNetwork() {
        // Below API 21 there is no process binding, so there is nothing to undo.
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.bindProcessToNetwork(null);
        } else if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    public void attachActivity(Activity context) {
        this.handleActivity(context);
    }


    public String getCurrentWifiName() {
        String ssid = "";
        try {
            ssid = DeviceRequestQueue.getInstance(getAppInstance()).getCurrentSsid();
            AppLogger.logWiConnectInfo("User connected to the \"" + ssid + " when WiFi setup started");
        } catch (Exception e) {
            AppLogger.logWiConnectWarning("Can't get current WiFi name. " + e.getMessage());
        }

        return ssid;
    }

    public void startWifiSetup(final WifiSetupListener listener) {
        // Refreshed only while the phone is off the hotspot, so the remembered network stays the
        // user's own network rather than the hotspot.
        if (!getWifiStatus().isOnJuiceNetWifi())
            savedSsid = getCurrentWifiName();

        reconnectHelper = new WifiConnector2(getAppInstance(), this);


        setupListener = wrapListener(listener);

        // The previous probe timer is cancelled first so that only one timer polls and reports.
        if (activeProbeTimer != null) activeProbeTimer.cancel();
        activeProbeTimer = new ProbeTimer(setupListener);
        activeProbeTimer.start();

        // The scan gets the wrapped listener, so a ready or failed report also stops setup.
        reconnectHelper.startScan(setupListener);
    }

    public void resumeSetup() {
        try {
            unbindNetwork();
            restartReconnectHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a probe timer created by startWifiSetup or restartSetupWith; otherwise
     * activeProbeTimer is null. Marking the old timer connected keeps any late callback on it
     * silent.
     */
    public void restartTimer() {
        activeProbeTimer.cancel();
        activeProbeTimer.connected = true;
        activeProbeTimer = new ProbeTimer(setupListener);
        activeProbeTimer.start();
    }

    public void stopSetup() {
        if (reconnectHelper != null) reconnectHelper.unregisterScanReceiver();
        if (activeProbeTimer != null) {
            try {
                activeProbeTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On readiness, the wrapper stops scanning and polling. At API 21 and above it then hands the
     * original listener to requestWifiNetwork, so that listener hears onWifiReady only after
     * binding. Failure also stops setup before being forwarded. onRetry is not forwarded; it
     * restarts polling with the current static listener.
     */
    public WifiSetupListener wrapListener(final WifiSetupListener listener) {
        return new WifiSetupListener() {
            @Override
            public void onWifiReady() {
                stopSetup();
                if (Build.VERSION.SDK_INT >= 21) {
                    requestWifiNetwork(listener);
                } else {
                    listener.onWifiReady();
                }
            }

            @Override
            public void onRetry() {
                if (activeProbeTimer != null) activeProbeTimer.cancel();
                activeProbeTimer = new ProbeTimer(setupListener);
                activeProbeTimer.start();
            }

            @Override
            public void onFailed(String errorMessage) {
                stopSetup();
                listener.onFailed(errorMessage);
            }
        };
    }

    /**
     * Swaps the listener and restarts polling without touching the scan helper or savedSsid.
     */
    public void restartSetupWith(final WifiSetupListener listener) {
        setupListener = wrapListener(listener);
        if (activeProbeTimer != null) activeProbeTimer.cancel();
        activeProbeTimer = new ProbeTimer(setupListener);
        activeProbeTimer.start();
    }

    /**
     * Retryable hook: a retry restarts the 20 s probe window.
     */
    @Override
    public void retry() {
        this.restartTimer();
    }

    /**
     * Drops the old helper's scan receiver before startWifiSetup creates a new helper.
     */
    public void restartWith(WifiSetupListener listener) {
        if (reconnectHelper != null) reconnectHelper.unregisterScanReceiver();
        this.startWifiSetup(listener);
    }

    public String getSsidAtStart() {
        return savedSsid;
    }

    private static long getSetupTimeout() {
        return 20000;
    }

    // Polls every 500 ms until the JuiceBox hotspot is joined or the setup timeout runs out
    private class ProbeTimer extends CountDownTimer {
        private final WifiSetupListener listener;
        private boolean connected = false;

        public ProbeTimer(WifiSetupListener listener) {
            // A 20 s window with 500 ms ticks gives about 40 status checks.
            super(getSetupTimeout(), 500);
            this.listener = listener;
        }

        @Override
        public void onTick(long l) {
            if (connected) return;
            if (getWifiStatus().isOnJuiceNetWifi()) {
                // onWifiReady runs before connected is set, and the timer then cancels itself.
                // From then on the flag keeps any later tick or onFinish silent.
                listener.onWifiReady();
                connected = true;
                cancel();
            }
        }

        @Override
        public void onFinish() {
            if (connected) return;
            AppLogger.logWiConnectWarning("WiFi timer is out. Still didn't connect to hotspot");
            listener.onFailed(
                    BaseJuiceBoxApp.getInstance().getString(StringResources2.wifi_setup_cant_connect_to_jb)
            );
        }
    }

}
