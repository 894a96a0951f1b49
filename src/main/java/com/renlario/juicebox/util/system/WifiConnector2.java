/*
 * Finds a device hotspot by scanning Wi-Fi, joins the first one it can, and retries the scan a few
 * times before reporting failure. startScan registers ScanReceiver and asks WifiManager for a
 * scan. Each batch of results goes to handleScanResults, which unregisters the receiver, tries
 * connectTo on SSIDs that fully match HOTSPOT_PATTERN, and calls the Retryable as soon as one join
 * starts. When none starts, a CountDownTimer re-registers the receiver and scans again after about
 * two seconds, up to getMaxRetries extra scans, after which the WifiSetupListener gets onFailed.
 * unregisterScanReceiver cancels a pending retry and stops listening.
 */
package com.renlario.juicebox.util.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.renlario.juicebox.model.StringResources2;
import com.renlario.juicebox.util.AppLogger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiConnector2 {
    /**
     * Used with matches(), so the whole SSID must fit: the fixed prefix, one of two words each
     * allowing either case for its first letter, a dash and exactly three hex digits. A fourth
     * trailing character makes it fail.
     */
    public final static Pattern HOTSPOT_PATTERN = Pattern.compile("Juice([Bb]ox|[Nn]et)-[0-9a-fA-F]{3}");
    public static Pattern getHotspotPattern() {
        return HOTSPOT_PATTERN;
    }

    /**
     * Its retry is called once a join to a hotspot has started.
     */
    private Retryable callback;
    private Context context;
    private Handler handler = new Handler();
    private ScanReceiver scanReceiver;
    private WifiSetupListener listener;
    /**
     * Number of extra scans made since startScan; reset there and raised just before each rescan.
     */
    int retryCount = 0;
    /**
     * The pending rescan delay, kept so unregisterScanReceiver can cancel it.
     */
    private CountDownTimer retryTimer;

    private WifiManager wifiManager;

    /**
     * Example: below API 21 a phone gets up to 10 rescans, 11 scan rounds in all; API 21 and later
     * get 3 rescans, 4 rounds in all.
     */
    public int getMaxRetries() {
        // devices before API 21 get more scan attempts
        if (Build.VERSION.SDK_INT < 21) {
            return 10;
        } else {
            return 3;
        }
    }

    public WifiConnector2(Context context, Retryable callback) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.callback = callback;
    }

    /**
     * Called as soon as connectTo reports that reconnect was accepted; it does not wait for the
     * link to come up.
     */
    private void notifyConnected() {
        if (callback != null) {
            callback.retry();
        }
    }

    /**
     * Cancels a pending rescan first, so the timer cannot register the receiver again afterwards.
     * Unregistering a receiver that is not registered throws, and here that is only printed.
     */
    public void unregisterScanReceiver(){
        if (retryTimer != null) {
            retryTimer.cancel();
        }
        try {
            context.unregisterReceiver(scanReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When reading the results fails, the listener gets a failure message that depends on whether
     * a SecurityException was thrown. The receiver stays registered and no retry is scheduled.
     */
    class ScanReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            List<ScanResult> wifiList;
            try {
                wifiList = wifiManager.getScanResults();
                Log.d("WiConnect ", wifiList.toString()); //debug log
                AppLogger.logWiConnectInfo(" found WLANs: "+wifiList.toString());
            }catch (SecurityException e){
                AppLogger.logWiConnectError(e.getMessage());
                listener.onFailed(context.getString(StringResources2.wlan_chooser_cant_connect_to_jb));
                return;
            }catch (Exception e){
                AppLogger.logWiConnectError(e.getMessage());
                listener.onFailed(context.getString(StringResources2.wifi_setup_cant_connect_to_jb));
                return;
            }
            handleScanResults(wifiList);
        }
    }

    /**
     * A network counts as secured when its capabilities string contains WEP, PSK or EAP anywhere;
     * for example, "[WPA2-PSK-CCMP][ESS]" is secured and "[ESS]" is open.
     */
    static boolean isSecured(ScanResult scanResult) {
        String scanResultCapabilities = scanResult.capabilities;
        if (scanResultCapabilities.contains("WEP") || scanResultCapabilities.contains("PSK") || scanResultCapabilities.contains("EAP")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers the receiver before starting the scan, so the result broadcast can arrive only
     * after it is listening. It also switches Wi-Fi on if needed, and it resets the retry budget.
     */
    public void startScan(WifiSetupListener listener) {
        this.listener = listener;
        retryCount = 0;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        scanReceiver = new ScanReceiver();
        context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        //make sure we're enabled
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        //start look
        wifiManager.startScan();
        AppLogger.logWiConnectInfo("Requesting the available WiFi list");

    }

    /**
     * Unregisters first, so only one result batch is handled per scan round; the retry timer
     * registers the receiver again.
     */
    private void handleScanResults(List<ScanResult> wifiList) {
        boolean juiceBoxDetected = false;
        try {
            context.unregisterReceiver(scanReceiver);
        }catch (Exception e){
            Log.e("Unregistering fail", e.getLocalizedMessage());
        }
        // The first matching hotspot whose connectTo starts a join ends the search. A match that
        // fails is skipped, but it still counts as detected for the final message.
        for (ScanResult result : wifiList) {
            Matcher m = HOTSPOT_PATTERN.matcher(result.SSID);
            if (m.matches()) {
                juiceBoxDetected = true;
                AppLogger.logWiConnectInfo("Found the hotspot:"+result.SSID);

                boolean startConnect = connectTo(result);
                if (startConnect) {
                    notifyConnected();
                } else {
                    continue;
                }
                //log
                String msg = "Trying to connect to the JuiceNet - " + result.SSID;
                Log.d("WiConnect ", msg);
                return;
            }

        }
        // we get here if no JuiceNet or JuiceBox hotspot could be connected
        String msg = "JuiceNet device not found in the WLAN list";
        Log.d("WiConnect ", msg);
        AppLogger.logWiConnectWarning(msg);

        // While retryCount is below the limit, another scan follows when the 2000 ms timer
        // finishes; onTick is empty, so the 1100 ms tick interval has no effect.
        if (retryCount < getMaxRetries()){
            retryTimer = new CountDownTimer(2000, 1100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Counted only when the rescan actually starts, so a timer cancelled by
                    // unregisterScanReceiver uses up no retry.
                    retryCount++;

                    context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    wifiManager.startScan();
                    AppLogger.logWiConnectInfo("Retrying... Requesting the available WiFi list");
                    listener.onRetry();
                }
            }.start();
        } else {
            // Reflects only this last scan round: a hotspot seen but never joined gets a different
            // message from none seen at all.
            if (juiceBoxDetected) {
                //cant connect to certain JuiceBox
                listener.onFailed(context.getString(StringResources2.wifi_setup_cant_connect_to_jb));
            } else {
                //cant find JuiceNet
                listener.onFailed(context.getString(StringResources2.cant_find_jn_device_message));
            }
        }
    }

    /**
     * The SSID is wrapped in quotes, as WifiManager expects. Secured hotspots get a fixed preset
     * passphrase and open ones no key management. A saved network with the same quoted SSID is
     * reused as is; otherwise the config is added and found again by the returned id. Returns
     * reconnect's result, or false when the configured list is null or the id is not found, for
     * example when addNetwork returns -1.
     */
    private boolean connectTo(ScanResult result) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = String.format("\"%s\"", result.SSID);
        //For JuiceNet
        if (isSecured(result)) {
            //secured
            wifiConfig.preSharedKey = String.format("\"%s\"", "SETUP_PASSWORD_PLACEHOLDER");
        } else {
            //non-secured
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            //check if such name already exist
            boolean isAlreadyExists = false;
            for (WifiConfiguration i : list) {
                if (i.SSID != null && i.SSID.equals(wifiConfig.SSID)) {
                    isAlreadyExists = true;
                    WifiConfiguration config = i;
                    // Disconnecting and then calling enableNetwork with true, which disables the
                    // other networks, moves the phone onto this hotspot.
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(config.networkId, true);
                    boolean reconnect = wifiManager.reconnect();

                    logConnectResult(reconnect, result, config);
                    return reconnect;

                }
            }


            //its not in the list
            if (isAlreadyExists == false) {
                int res = wifiManager.addNetwork(wifiConfig);
                list = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration i : list) {
                    if (i.networkId == res) {
                        WifiConfiguration config = i;
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(config.networkId, true);
                        boolean reconnect = wifiManager.reconnect();

                        logConnectResult(reconnect, result, config);
                        return reconnect;
                    }
                }

                String errMsg = buildErrorMessage(result, "No Wlan with such NetworkID(" + res + "). " + list.toString());
                AppLogger.logWiConnectWarning(errMsg);
                Log.d("", errMsg);
            }
        } else {
            String errMsg = buildErrorMessage(result, "Empty WiFiConfig list");
            AppLogger.logWiConnectWarning(errMsg);
            Log.d("", errMsg);
        }
        return false;
    }

    private void logConnectResult(boolean reconnect, ScanResult result, WifiConfiguration config) {
        if (reconnect) {
            String statusMsg = "Start connecting to the hotspot: " + result.SSID;
            AppLogger.logWiConnectInfo(statusMsg);
            Log.d("WiConnect ", statusMsg);
        } else {
            String errorMsg = buildErrorMessage(result, "can't reconnect to the hotspot. Add network res: " + config.SSID + "netId: " + config.networkId);
            AppLogger.logWiConnectWarning(errorMsg);
            Log.d("", errorMsg);
        }
    }

    /**
     * The box part is formatted from the ScanResult's toString, not just its SSID.
     */
    private String buildErrorMessage(ScanResult result, String msg) {
        String error = "WiConnect error: ";
        return String.format("%s can't connect to the \"%s\" box. Reason: %s", error, result, msg);
    }

    public void disconnect() {
        wifiManager.disconnect();
    }

    /**
     * The name is quoted to compare with saved configs. The loop stops at the first match whose
     * reconnect succeeds and otherwise tries later matches; a null list or no match does nothing.
     */
    public void connectToSavedNetwork(String ssid) {
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured == null) {
            return;
        }
        for (WifiConfiguration wlan : configured) {
            if (wlan.SSID != null && wlan.SSID.equals(String.format("\"%s\"", ssid))) {

                wifiManager.disconnect();
                wifiManager.enableNetwork(wlan.networkId, true);

                if (wifiManager.reconnect()) {
                    break;
                }
            }
        }

    }
}
