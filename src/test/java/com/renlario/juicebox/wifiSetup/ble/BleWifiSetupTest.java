/*
 * Tests BLE Wi-Fi setup against a BleCharger. setUp adds the charger, with two networks, to the
 * FakeRxBleClient that the app component hands out, grants fine location and turns the Bluetooth
 * adapter on, so the screens and BleWiFiSetupController find it when scanning. Some tests walk the
 * activities: start reads each started intent and builds the next activity. Others call the
 * controller, the presenter or the password fragment directly and collect callback outputs in
 * results through add. The main looper is run with idle after each action, so posted work finishes
 * before the asserts.
 */
package com.renlario.juicebox.wifiSetup.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.polidea.rxandroidble2.RxBleDevice;
import com.renlario.juicebox.AppComponent;
import com.renlario.juicebox.BleTestApp;
import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.PlayServicesHost;
import com.renlario.juicebox.R;
import com.renlario.juicebox.UnitListActivity;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.unit_details.UnitDetailActivity;
import com.renlario.juicebox.wifiSetup.ConnectNewJuiceNetActivity;
import com.renlario.juicebox.wifiSetup.SetupIsDoneActivity;
import com.renlario.juicebox.wifiSetup.ble.enable_bt.EnableBluetoothActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import standin.ble.BleCharger;
import standin.ble.FakeRxBleClient;
import standin.cloud.CloudServer;

/** Wi-Fi setup over BLE against the stand-in charger (standin.ble), through what the app component hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BleTestApp.class, shadows = PlayServicesHost.Availability.class) // the host answers for Play services
public class BleWifiSetupTest extends CoreTestBase {
    private BleCharger charger;
    private FakeRxBleClient client;
    /**
     * The same controller instance the screens get from the component; direct calls in tests use
     * its connection state.
     */
    private BleWiFiSetupController controller;
    /**
     * Filled by add from controller and fragment callbacks and compared as a whole through
     * toString, so both order and count matter.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // The id 1234567890123456 is what get JNetID answers with and what the cloud later knows
        // this unit by.
        charger = new BleCharger("JuiceBox-1A2", "AA:BB:CC:00:11:22", "1234567890123456")
                .addNetwork("Home", -50, "WPA2").addNetwork("Cafe", -70, "open");
        BleTestApp app = (BleTestApp) JuiceBoxApp.getInstance();
        AppComponent component = app.getAppComponent();
        // The cast holds because BleTestApp's component returns a FakeRxBleClient; registering the
        // charger on it makes scans find it.
        client = (FakeRxBleClient) component.getRxBleClient();
        client.add(charger);
        controller = component.getBleService();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Bluetooth starts on for every test; bluetoothTurnedOnOpensTheScan turns it off again for
        // itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void fromTheConnectWizardBluetoothLeadsThroughTheScanToTheNewChargersDashboard() throws Exception {
        // Only this test needs a cloud; the finally block stops it even when an assert fails.
        CloudServer cloud = CloudServer.start(0);
        try {
            cloud.seedDemo(); // an account whose charger "Garage" has a car
            // Makes the charger's id known to the cloud as "New box" before setup, so the
            // dashboard can list it at the end.
            cloud.addUnit(null, charger.getDeviceId(), "New box");
            JuiceBoxApp app = JuiceBoxApp.getInstance();
            logIn(cloud, "demo-account");

            // With BLE declared, the wizard's Wi-Fi option must lead to EnableBluetoothActivity,
            // as start checks.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            Activity wizard = Robolectric.buildActivity(ConnectNewJuiceNetActivity.class).setup().get();
            wizard.findViewById(R.id.connect_to_wifi_view).performClick();
            Activity enableBt = start(wizard, EnableBluetoothActivity.class);
            enableBt.findViewById(R.id.enable_button).performClick();
            idle();
            // The adapter is already on, so the enable button finishes this screen and starts
            // BleWiFiSetupActivity.
            assertTrue(enableBt.isFinishing());
            BleWiFiSetupActivity setup = (BleWiFiSetupActivity) start(enableBt, BleWiFiSetupActivity.class);

            ViewGroup bles = setup.findViewById(R.id.ble_list);
            assertEquals("JuiceBox-1A2", ((TextView) bles.getChildAt(0).findViewById(R.id.ble_name)).getText().toString());
            bles.getChildAt(0).performClick();
            idle();
            // Connecting sets the charger's clock; at most 2 seconds may lie between it and the
            // phone's clock.
            assertTrue(Math.abs(charger.getClockSeconds() - System.currentTimeMillis() / 1000) <= 2);
            ViewGroup wlans = setup.findViewById(R.id.wlans_list);
            // Both networks added in setUp are listed; the first row, Home, is opened.
            assertEquals(2, wlans.getChildCount());
            wlans.getChildAt(0).performClick();
            idle();

            // The password step is the fragment shown in frame_layout.
            View password = setup.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
            ((TextView) password.findViewById(R.id.password_input)).setText("secret-home");
            password.findViewById(R.id.join).performClick();
            idle();
            assertEquals("Home", charger.getStoredSsid());
            assertEquals("secret-home", charger.getStoredPassword());
            // Join must store the SSID and password on the charger and then reboot it.
            assertTrue(charger.isRebooted());

            setup.findViewById(R.id.continue_btn).performClick();
            Activity done = start(setup, SetupIsDoneActivity.class);
            done.findViewById(R.id.next_page_btn).performClick();
            // Polled because the list screen is started some time after the click rather than
            // during it.
            waitFor(() -> shadowOf(done).peekNextStartedActivity() != null);
            Intent next = shadowOf(done).getNextStartedActivity();
            assertEquals(UnitListActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(cloud.account("demo-account").units.contains(cloud.unit(charger.getDeviceId())));

            Activity list = Robolectric.buildActivity(UnitListActivity.class, next).setup().get();
            ListView rows = list.findViewById(android.R.id.list);
            // Two rows: the demo account's Garage and the new charger. Their order is not fixed,
            // so the new charger's index is computed; if row 0 has another id, the index is 1.
            waitFor(() -> rows.getChildCount() == 2);
            int added = ((Charger) rows.getAdapter().getItem(0)).getId().equals(charger.getDeviceId()) ? 0 : 1;
            rows.performItemClick(rows.getChildAt(added), added, added);
            ListView garages = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
            // The garage dialog lists the car's garage first; picking it adds the new charger
            // there and opens its details.
            garages.performItemClick(garages.getChildAt(0), 0, 0); // the new charger joins the car's garage
            assertEquals(charger.getDeviceId(), start(list, UnitDetailActivity.class).getIntent().getStringExtra("box.id"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aRefusedIdShowsTheConnectStepsError() {
        // From now on get JNetID is answered with resp "busy", so connecting fails at the id step
        // before any network can be stored.
        charger.refuse("JNetID", "busy");
        BleWiFiSetupActivity setup = Robolectric.buildActivity(BleWiFiSetupActivity.class).setup().get();
        idle();
        ((ViewGroup) setup.findViewById(R.id.ble_list)).getChildAt(0).performClick();
        idle();
        ImageView state = setup.findViewById(R.id.connect_ble_step_view).findViewById(R.id.progress_img);
        assertEquals(View.VISIBLE, state.getVisibility());
        // The connect step shows the error drawable, and getStoredSsid staying null proves no
        // network command got through.
        assertEquals(R.drawable.ble_step_error, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertNull(charger.getStoredSsid());
    }

    @Test
    public void thePasswordScreenComesBackAfterRecreationAndReportsTheLostConnection() {
        ActivityController<BleWiFiSetupActivity> screen = Robolectric.buildActivity(BleWiFiSetupActivity.class).setup();
        idle();
        ((ViewGroup) screen.get().findViewById(R.id.ble_list)).getChildAt(0).performClick();
        idle();
        ((ViewGroup) screen.get().findViewById(R.id.wlans_list)).getChildAt(0).performClick();
        idle();
        // The connection ends with the old screen, yet the password fragment is rebuilt in the new
        // one.
        screen.recreate(); // rotation: the connection ends with the old screen
        idle();
        View password = screen.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        ((TextView) password.findViewById(R.id.password_input)).setText("secret-home");
        password.findViewById(R.id.join).performClick();
        idle();
        // Joining over the lost connection shows the wrong-password layout and stores nothing on
        // the charger.
        assertEquals(View.VISIBLE, password.findViewById(R.id.wrong_password_layout).getVisibility());
        assertNull(charger.getStoredSsid());
    }

    @Test
    public void searchingAgainListsTheChargersInRange() {
        BleWiFiSetupActivity setup = Robolectric.buildActivity(BleWiFiSetupActivity.class).setup().get();
        idle();
        // Added after the first scan, so only the reload can list it; two rows are expected
        // afterwards.
        client.add(new BleCharger("JuiceBox-3C4", "AA:BB:CC:00:33:44", "6543210987654321"));
        setup.findViewById(R.id.reload_ble).performClick();
        idle();
        ViewGroup bles = setup.findViewById(R.id.ble_list);
        assertEquals(View.VISIBLE, bles.getVisibility());
        assertEquals(2, bles.getChildCount());
    }

    /** The activity the given one started last, built and shown. */
    private static Activity start(Activity from, Class<? extends Activity> expected) {
        // Fails unless the last started intent targets the expected class, then builds that
        // activity from the intent and idles.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return next;
    }

    @Test
    public void deviceWithoutUartServiceIsRejected() {
        // Without the UART service, connecting fails with a null message and the success lambda
        // never runs.
        charger.setUartService(false);
        controller.connectToDevice(() -> add("connected"), m -> add("failed: " + m),
                client.getBleDevice(charger.getMacAddress()));
        idle();
        assertEquals("[failed: null]", results.toString());
    }

    @Test
    public void controllerServesTheNextScreenAfterDispose() {
        connect();
        // Connecting again after dispose must work, and fetchWifiStatus then reports the charger's
        // id with no failure recorded.
        controller.dispose();
        connect();
        controller.fetchWifiStatus(id -> add(id), m -> add("failed: " + m));
        idle();
        assertEquals("[1234567890123456]", results.toString());
    }

    @Test
    public void bluetoothTurnedOnOpensTheScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        List<String> calls = enableBtPresenterCalls();
        // Bluetooth is off, so the click only asks the view to enable the adapter.
        presenter.onEnableBluetoothClicked();
        assertEquals("[enableBluetoothAdapter]", calls.toString());
        presenter.enableBluetooth();
        idle();
        // enableBluetooth alone records no further view call; the scan opens only on the
        // state-change broadcast below.
        assertEquals(1, calls.size());
        BluetoothAdapter.getDefaultAdapter().enable();
        JuiceBoxApp.getInstance().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertEquals("[enableBluetoothAdapter, openBleWiFiSetup]", calls.toString());
    }

    @Test
    public void passwordScreenJoinsOrOffersARetry() {
        connect();
        // set network is answered with "wrong password", so join shows the retry layout and stores
        // nothing.
        charger.refuse("network", "wrong password");
        // Built through WifiNetwork.fromJsonArray from the same fields a charger scan reply
        // carries.
        WifiNetwork home = WifiNetwork.fromJsonArray(new JSONArray().put(new JSONObject(
                Map.of("ssid", "Home", "rssi", -50, "security", "WPA2")))).get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Completion is recorded as "complete" in results; commitNow attaches the fragment at once
        // so its view exists.
        WlanConnectFragment fragment = WlanConnectFragment.Companion.newInstance(home, controller, () -> add("complete"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        ((TextView) root.findViewById(R.id.password_input)).setText("secret-home");
        root.findViewById(R.id.join).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.wrong_password_layout).getVisibility());

        // Lifting the refusal lets done_button resend the password still in the field, which the
        // charger then stores.
        charger.refuse("network", null);
        root.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals("[complete]", results.toString());
        assertEquals("secret-home", charger.getStoredPassword());
    }

    private void connect() {
        // Ignores success and asserts that nothing failed, so a later test step starts on an open
        // connection.
        controller.connectToDevice(() -> Unit.INSTANCE, m -> add("failed: " + m),
                client.getBleDevice(charger.getMacAddress()));
        idle();
        assertTrue(results.toString(), results.isEmpty());
    }

    private EnableBtPresenterImpl presenter;

    /** The enable-Bluetooth presenter as its component builds it, with a view that records the calls. */
    private List<String> enableBtPresenterCalls() {
        final List<String> calls = new ArrayList<>();
        // Records every method name except setPresenter and returns null for all calls.
        EnableBtView view = (EnableBtView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EnableBtView.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("setPresenter")) {
                        calls.add(method.getName());
                    }
                    return null;
                });
        // Built, injected and given the view in this order; calls afterwards are recorded in the
        // returned list.
        presenter = EnableBluetoothPresenterFactory.newInstance(view, client);
        EnableBluetoothPresenterInjector.injectBindView(presenter);
        presenter.takeView(view);
        return calls;
    }

    /**
     * Returns Unit so it can end the Kotlin callbacks passed to the controller and fragment; null
     * results fail here.
     */
    private Unit add(Object result) {
        assertNotNull(result);
        results.add(result);
        return Unit.INSTANCE;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
