/*
 * Drives the WLAN list screen through a DeviceRequestQueue: it fetches the network list, reads the
 * device config and a status string kept as the user agent, and then joins the device to a chosen
 * network. takeView starts the chain by reading the config, stored as selectedSsid, and then the
 * user agent, each retried while attempts remain. saveWlan and connectToWlan send credentials or
 * settings through the queue. The stored user agent decides whether a Gecko client is new enough,
 * which picks between the auto-update check and a plain reboot. Results go back to the attached
 * view, which dropView clears.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import android.os.CountDownTimer;

import com.renlario.juicebox.model.UnitIdParser;
import com.renlario.juicebox.util.system.DeviceRequestQueue;
import com.renlario.juicebox.util.system.DeviceRequestCallback;
import com.renlario.juicebox.util.system.WifiDoneListener;
import com.renlario.juicebox.util.system.WifiNetwork;
import com.renlario.juicebox.wifiSetup.WifiCredentials;
import com.renlario.juicebox.wifiSetup.WifiSetupHelper;

import org.apache.maven.artifact.versioning.ComparableVersion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WlanPresenterImpl implements WLANListPresenter {
    private WLANListView view;
    public DeviceRequestQueue wlanConnector;
    /**
     * Set from the readConfig result in connectToNetwork and cleared to null once its retries run
     * out. It is passed to finishWithDeviceId and tested in saveCredentials and connectToWlan.
     */
    private String selectedSsid;
    /**
     * Status string from queryStatus. It is null until that request succeeds and again after its
     * retries fail; several steps branch on it.
     */
    private String userAgent;

    public WlanPresenterImpl(WLANListView view, DeviceRequestQueue wlanConnector) {
        this.view = view;
        this.wlanConnector = wlanConnector;
    }

    @Override
    public void start() {}

    @Override
    public void dropView() {
        view = null;
    }

    /**
     * Any user agent without "gecko", in any case, counts as supported; only Gecko ones are
     * checked by version. A null argument throws, so callers test for null first.
     */
    public boolean isUserAgentSupported(String userAgent) {
        if (!userAgent.toLowerCase().contains("gecko")) {
            return true;
        }
        return isGeckoVersionSupported(userAgent);
    }

    public boolean isGeckoVersionSupported(String userAgent) {
        // Needs Gecko version 4.1.1 or later. For example "gecko/4.2" yields "4.2", which ranks
        // above 4.1.1.
        return isVersionAtLeast("4.1.1", extractGeckoVersion(userAgent));
    }

    private boolean isVersionAtLeast(String minVersion, String actualVersion) {
        ComparableVersion minVer = new ComparableVersion(minVersion);
        ComparableVersion actVer = new ComparableVersion(actualVersion);
        // A result of zero or below means the actual version is equal or newer. ComparableVersion
        // compares part by part as numbers, so "4.10" ranks above "4.9".
        return minVer.compareTo(actVer) <= 0;
    }

    private String extractGeckoVersion(String userAgent) {
        String lower = userAgent.toLowerCase();
        // The search starts just past the first "gecko" (5 characters), so digits before it are
        // skipped. If "gecko" is absent, indexOf gives -1 and the search starts at index 4.
        String substring = lower.substring(lower.indexOf("gecko") + 5);
        // Takes the first run of dot-separated digits; for example "/4.1.1 (x)" yields "4.1.1".
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)*").matcher(substring);
        if (matcher.find()) {
            String version = substring.substring(matcher.start(), matcher.end());
            // A bare number such as "5" becomes "5.0".
            if (!version.contains(".")) {
                version = version + ".0";
            }
            return version;
        }
        return "";
    }

    @Override
    public void refreshWlans() {
        // The spinner stays on until one of the callbacks turns it off. On success the result is
        // passed to the view as a JSON string of networks, and the list is then set up.
        view.setRefreshing(true);
        wlanConnector.enqueueFetch(new DeviceRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                String wlansJson = (String) result;
                view.setRefreshing(false);
                view.showWlans(wlansJson);
                view.setupList();
            }

            @Override
            public void onError(String message) {
                view.setRefreshing(false);
                view.showCantLoadWlans();
            }
        });
    }

    /**
     * The client counts as unsupported only when a non-empty user agent fails the check; a missing
     * one is treated as supported. On success a reboot is queued without waiting for its result,
     * and one second later the view finishes with selectedSsid. On error the flow falls back to
     * retryAfterDelay starting at zero.
     */
    public void startConnectionCheck() {
        boolean isUnsupported = false;
        if (userAgent != null && !userAgent.isEmpty()) {
            isUnsupported = !isUserAgentSupported(userAgent);
        }
        wlanConnector.enqueueAutoUpdate(isUnsupported, new DeviceRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                wlanConnector.enqueueReboot(new DeviceRequestCallback() {
                    @Override
                    public void onSuccess(Object o) {}
                    @Override
                    public void onError(String s) {}
                });
                // One-shot one-second timer. The view is null-checked because dropView may have
                // cleared it by the time it fires.
                new CountDownTimer(1000L, 1000L) {
                    @Override
                    public void onFinish() {
                        if (view != null) {
                            view.finishWithDeviceId(selectedSsid);
                        }
                    }
                    @Override
                    public void onTick(long millisUntilFinished) {}
                }.start();
            }
            @Override
            public void onError(String message) {
                retryAfterDelay(0);
            }
        });
    }

    /**
     * Re-reads the config with no device, so the view gets no retryConnection call.
     */
    private void retryConnect(int attemptsLeft) {
        connectToNetwork(null, attemptsLeft);
    }

    /**
     * Reads the device config and keeps it as selectedSsid, then starts the user-agent fetch with
     * the same remaining attempt count. On error it retries with one attempt fewer, and at zero it
     * clears selectedSsid; starting at 3 allows up to four reads. A non-null device goes to
     * view.retryConnection after success or after the final failure.
     */
    public void connectToNetwork(final String device, final int attemptsLeft) {
        wlanConnector.readConfig(new DeviceRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                selectedSsid = (String) result;
                // The user-agent request is queued without waiting for it, so userAgent may still
                // be null when later steps read it.
                fetchUserAgent(attemptsLeft);
                if (device != null) {
                    view.retryConnection(device);
                }
            }
            @Override
            public void onError(String message) {
                if (attemptsLeft != 0) {
                    connectToNetwork(device, attemptsLeft - 1);
                } else {
                    selectedSsid = null;
                    if (device != null) {
                        view.retryConnection(device);
                    }
                }
            }
        });
    }

    /**
     * Stores the queryStatus result as userAgent and retries on error while attempts remain. After
     * the last failure userAgent is null, which sends connectToWlan down the reboot path.
     */
    private void fetchUserAgent(final int attemptsLeft) {
        wlanConnector.queryStatus(new DeviceRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                userAgent = (String) result;
            }
            @Override
            public void onError(String message) {
                if (attemptsLeft != 0) {
                    fetchUserAgent(attemptsLeft - 1);
                } else {
                    userAgent = null;
                }
            }
        });
    }

    @Override
    public void takeView(WLANListView view) {
        // Attaching a view also starts the config and user-agent reads, with attemptsLeft set to
        // 3.
        this.view = view;
        retryConnect(3);
    }

    @Override
    public void saveCredentials(boolean isSaved, String username, String password) {
        if (selectedSsid == null) {
            connectToNetwork(password, 3);
        } else {
            view.retryConnection(password);
        }
        if (isSaved) {
            WifiSetupHelper.getInstance().saveCredentials(new WifiCredentials(username, password));
        }
    }

    @Override
    public void saveWlan(final WifiNetwork wifiNetwork, final boolean isSaved, final String username, final String password) {
        view.showVerifyingAccess();
        if (userAgent != null && !isUserAgentSupported(userAgent)) {
            view.showEditPassword(isSaved, username, password);
        } else {
            wlanConnector.connectWifi(wifiNetwork, password, new DeviceRequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    saveCredentials(isSaved, username, password);
                }
                @Override
                public void onError(String message) {
                    view.showWrongCredentials(isSaved, username, password);
                }
            });
        }
    }

    @Override
    public void connectToWlan(WifiNetwork wifiNetwork, final String password, final int attemptsLeft) {
        wlanConnector.applyNetworkSettings(wifiNetwork, password, new DeviceRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                wlanConnector.setListener((WifiDoneListener) null);
                if (userAgent == null || userAgent.isEmpty() || isValidSsid(selectedSsid) || !isGeckoVersionSupported(userAgent)) {
                    retryAfterDelay(3);
                } else {
                    startConnectionCheck();
                }
            }
            @Override
            public void onError(String message) {
                view.showConnectFailed(message, attemptsLeft, password);
            }
        });
    }

    private boolean isValidSsid(String ssid) {
        return UnitIdParser.isVerifiedJuiceBox(ssid);
    }

    /**
     * Queues a reboot and then finishes the view with selectedSsid. On reboot errors it retries
     * while attemptsLeft is below 2, counting up. A start of 0 allows up to three reboot requests,
     * while a start of 3, as in connectToWlan, finishes after the first error.
     */
    public void retryAfterDelay(final int attemptsLeft) {
        wlanConnector.enqueueReboot(new DeviceRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                view.finishWithDeviceId(selectedSsid);
            }
            @Override
            public void onError(String s) {
                if (attemptsLeft < 2) {
                    retryAfterDelay(attemptsLeft + 1);
                } else {
                    view.finishWithDeviceId(selectedSsid);
                }
            }
        });
    }
}
