package com.renlario.juicebox.wifiSetup.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.polidea.rxandroidble2.RxBleDevice;
import com.renlario.juicebox.AppComponent;
import com.renlario.juicebox.BleTestApp;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.wifiSetup.WlanConnectFragment;
import com.renlario.juicebox.util.system.WifiNetwork;
import com.renlario.juicebox.wifiSetup.ble.enable_bt.EnableBluetoothPresenterFactory;
import com.renlario.juicebox.wifiSetup.ble.enable_bt.EnableBluetoothPresenterInjector;
import com.renlario.juicebox.wifiSetup.ble.enable_bt.EnableBtPresenterImpl;
import com.renlario.juicebox.wifiSetup.ble.enable_bt.EnableBtView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import standin.ble.BleCharger;
import standin.ble.FakeRxBleClient;

/** Wi-Fi setup over BLE against the stand-in charger (standin.ble), through what the app component hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BleTestApp.class)
public class BleWifiSetupTest {
    private BleCharger charger;
    private FakeRxBleClient client;
    private BleWiFiSetupController controller;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        charger = new BleCharger("JuiceBox-1A2", "AA:BB:CC:00:11:22", "1234567890123456")
                .addNetwork("Home", -50, "WPA2").addNetwork("Cafe", -70, "open");
        BleTestApp app = (BleTestApp) JuiceBoxApp.getInstance();
        AppComponent component = app.getAppComponent();
        client = (FakeRxBleClient) component.getIon();
        client.add(charger);
        controller = component.getBleService();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void setupReadsIdSetsClockAndStoresTheChosenNetwork() {
        controller.scanDevices(r -> add(r.getBleDevice()), e -> add(e), () -> add("scan done"));
        idle();
        RxBleDevice device = (RxBleDevice) results.remove(0);
        assertEquals("JuiceBox-1A2", device.getName());

        controller.connectToDevice(() -> add("connected"), m -> add("failed: " + m), device);
        idle();
        controller.fetchWifiStatus(id -> add(id), m -> add("failed: " + m));
        idle();
        assertEquals("[connected, 1234567890123456]", results.toString());
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(charger.getClockSeconds() - now) <= 2);

        results.clear();
        controller.fetchWifiNetworks(list -> add(list), m -> add("failed: " + m));
        idle();
        @SuppressWarnings("unchecked")
        List<WifiNetwork> networks = (List<WifiNetwork>) results.remove(0);
        assertEquals("Home", networks.get(0).getSsid());
        assertEquals("Cafe", networks.get(1).getSsid());
        assertTrue(networks.get(0).isLoked());
        assertFalse(networks.get(1).isLoked());

        controller.connectWifi(networks.get(0), () -> add("joined"), m -> add("failed: " + m), "secret-home");
        idle();
        assertEquals("[joined]", results.toString());
        assertEquals("Home", charger.getStoredSsid());
        assertEquals("secret-home", charger.getStoredPassword());
        assertTrue(charger.isOtaRequested());
        assertTrue(charger.isRebooted());
    }

    @Test
    public void refusedNetworkReportsTheChargersReason() {
        connect();
        charger.refuse("network", "wrong password");
        controller.fetchWifiNetworks(list -> add(list), m -> add("failed: " + m));
        idle();
        @SuppressWarnings("unchecked")
        WifiNetwork home = ((List<WifiNetwork>) results.remove(0)).get(0);
        controller.connectWifi(home, () -> add("joined"), m -> add("failed: " + m), "secret-home");
        idle();
        assertEquals("[failed: wrong password]", results.toString());
        assertNull(charger.getStoredSsid());
        assertFalse(charger.isRebooted());
    }

    @Test
    public void deviceWithoutUartServiceIsRejected() {
        charger.setUartService(false);
        controller.connectToDevice(() -> add("connected"), m -> add("failed: " + m),
                client.getBleDevice(charger.getMacAddress()));
        idle();
        assertEquals("[failed: null]", results.toString());
    }

    @Test
    public void controllerServesTheNextScreenAfterDispose() {
        connect();
        controller.dispose();
        connect();
        controller.fetchWifiStatus(id -> add(id), m -> add("failed: " + m));
        idle();
        assertEquals("[1234567890123456]", results.toString());
    }

    @Test
    public void bluetoothAlreadyOnGoesStraightToTheScan() {
        List<String> calls = enableBtPresenterCalls();
        presenter.enableBluetooth();
        idle();
        assertEquals("[openBleWiFiSetup]", calls.toString());
    }

    @Test
    public void bluetoothTurnedOnOpensTheScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        List<String> calls = enableBtPresenterCalls();
        presenter.onEnableBluetoothClicked();
        assertEquals("[enableBluetoothAdapter]", calls.toString());
        presenter.enableBluetooth();
        idle();
        assertEquals(1, calls.size());
        BluetoothAdapter.getDefaultAdapter().enable();
        JuiceBoxApp.getInstance().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertEquals("[enableBluetoothAdapter, openBleWiFiSetup]", calls.toString());
    }

    @Test
    public void passwordScreenJoinsOrOffersARetry() {
        connect();
        charger.refuse("network", "wrong password");
        WifiNetwork home = WifiNetwork.fromJsonArray(new JSONArray().put(new JSONObject(
                Map.of("ssid", "Home", "rssi", -50, "security", "WPA2")))).get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WlanConnectFragment fragment = WlanConnectFragment.Companion.newInstance(home, controller, () -> add("complete"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        ((TextView) root.findViewById(R.id.password_input)).setText("secret-home");
        root.findViewById(R.id.join).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.wrong_password_layout).getVisibility());

        charger.refuse("network", null);
        root.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals("[complete]", results.toString());
        assertEquals("secret-home", charger.getStoredPassword());
    }

    private void connect() {
        controller.connectToDevice(() -> Unit.INSTANCE, m -> add("failed: " + m),
                client.getBleDevice(charger.getMacAddress()));
        idle();
        assertTrue(results.toString(), results.isEmpty());
    }

    private EnableBtPresenterImpl presenter;

    /** The enable-Bluetooth presenter as its component builds it, with a view that records the calls. */
    private List<String> enableBtPresenterCalls() {
        final List<String> calls = new ArrayList<>();
        EnableBtView view = (EnableBtView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EnableBtView.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("setPresenter")) {
                        calls.add(method.getName());
                    }
                    return null;
                });
        presenter = EnableBluetoothPresenterFactory.newInstance(view, client);
        EnableBluetoothPresenterInjector.injectBindView(presenter);
        presenter.takeView(view);
        return calls;
    }

    private Unit add(Object result) {
        assertNotNull(result);
        results.add(result);
        return Unit.INSTANCE;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
