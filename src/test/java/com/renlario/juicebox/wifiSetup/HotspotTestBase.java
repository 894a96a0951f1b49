/*
 * Before each test, starts a cloud server and a charger server on free ports and gives the charger
 * two networks it can see. It then turns on the app's proxy pointing at the charger, logs in,
 * grants both location permissions and puts the phone on the charger's hotspot SSID. After each
 * test, it stops the setup helper and the device request queue first, then the two servers they
 * talk to. Subclasses drive the flow with wifiNetworkAvailable and waitFor, which report both
 * servers' traffic when a wait runs out.
 */
package com.renlario.juicebox.wifiSetup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.PlayServicesHost;
import com.renlario.juicebox.util.system.DeviceRequestQueue;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.charger.ChargerServer;
import standin.cloud.CloudServer;

/**
 * The app logged in at a cloud stand-in and pointed (proxy.address) at a charger stand-in, whose hotspot the
 * phone has joined; the networks the charger sees.
 */
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.InstanceId.class})
public abstract class HotspotTestBase extends CoreTestBase {
    protected static final String ACCOUNT = "acct-hotspot";
    protected static final String HOTSPOT = "JuiceBox-1A2";
    protected CloudServer cloud;
    protected ChargerServer charger;
    protected JuiceBoxApp app;

    @Before
    public void startStandIns() throws Exception {
        // Port 0 lets the server take any free port, which is why the charger's proxy address is
        // read back from it below rather than fixed.
        cloud = CloudServer.start(0);
        cloud.addAccount(ACCOUNT);
        charger = new ChargerServer();
        charger.start(0);
        // Home is a WPA2-AES network with a password; Cafe has empty security and no password, so
        // tests see one secured and one unsecured network.
        charger.addNetwork("Home", "a0:b1:c2:d3:e4:f5", 6, -48, "WPA2-AES", "correct horse");
        charger.addNetwork("Cafe", "a0:b1:c2:d3:e4:f6", 11, -70, "", null);
        app = JuiceBoxApp.getInstance();
        // commit() writes synchronously, so the proxy settings are stored before logIn makes its
        // first request through them.
        app.getSettings().preferences.edit().putBoolean("proxy.enabled", true)
                .putString("proxy.address", charger.getProxyAddress()).commit();
        logIn(cloud, ACCOUNT);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Runs last, after the permissions, so the phone is already on the hotspot when a test
        // body starts.
        joinWifi(HOTSPOT);
    }

    @After
    public void stopStandIns() {
        // Setup and queued device requests are stopped before the servers so nothing still running
        // is left talking to a closed port.
        WifiSetupHelper.getInstance().stopSetup();
        DeviceRequestQueue.shutdown();
        charger.stop();
        cloud.stop();
    }

    /** The host's part: the phone's Wi-Fi is on this network. */
    protected void joinWifi(String ssid) {
        // Only the SSID is set; later getConnectionInfo calls on the WifiManager return this
        // object until joinWifi is called again.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The host's part: the Wi-Fi network the app asked for shows up. */
    protected void wifiNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only callbacks registered so far are told, so call this after the app has requested the
        // network; each gets the same Network instance.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
    }

    /** Runs the main looper (its clock by stepMillis) until done, while the requests run. */
    protected void waitFor(BooleanSupplier done, int stepMillis) throws InterruptedException {
        // At most 1000 rounds: each advances the main looper's clock by stepMillis and runs what
        // is due, then sleeps 10 ms of real time so request threads can progress. With stepMillis
        // 100 the looper clock can move up to 100 s while real time waits about 10 s.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Checked once more after the loop so a timeout fails with every charger command and the
        // cloud log in its message.
        assertTrue("timed out; charger saw " + charger.getCommands() + "; cloud saw " + cloud.log, done.getAsBoolean());
    }
}
