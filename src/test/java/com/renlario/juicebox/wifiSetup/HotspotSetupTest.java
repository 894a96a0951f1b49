/*
 * Drives Wi-Fi setup of a new charger over its hotspot, with a ChargerServer and a CloudServer
 * from HotspotTestBase acting as the charger and the account. Helpers walk the intro steps to the
 * connecting screen, open the network list from a scan the charger returns, and pick a row and
 * submit its password. Activity results are delivered by hand with receiveResult, because each
 * screen is built separately. Request codes tie the screens together: 369 for manual joining, 193
 * for the network list and 639 for the password screen. Tests then check what the charger received
 * and stored, whether it rebooted, and what the cloud holds for the new unit.
 */
package com.renlario.juicebox.wifiSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlario.juicebox.R;
import com.renlario.juicebox.util.system.DeviceRequestQueue;
import com.renlario.juicebox.util.system.WifiCommandClient;
import com.renlario.juicebox.wifiSetup.wlan_list.WLANListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.charger.ChargerServer;

/** Wi-Fi setup through the charger's hotspot, against the charger and cloud stand-ins. */
public class HotspotSetupTest extends HotspotTestBase {

    /**
     * Reads the network name from each row view, in adapter order.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.wlan_name)).getText().toString());
        }
        return names;
    }

    private static AlertDialog latestDialog() {
        // Returns null when no dialog has been shown yet, so the waits test for null first.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private WLANListActivity wlanList() throws Exception {
        // Scans through the command client before the list opens, so the list receives the
        // charger's current networks as "wlans.string".
        String scan = WifiCommandClient.scanWlans();
        DeviceRequestQueue.getInstance(app).restartWorker();          // as the connecting screen left it
        Intent intent = new Intent(app, WLANListActivity.class).putExtra("wlans.string", scan);
        return Robolectric.buildActivity(WLANListActivity.class, intent).setup().get();
    }

    /** Picks a row, types the password on the password screen, hands its result back. */
    private ShadowActivity choose(WLANListActivity list, int row, String password) {
        ListView view = list.findViewById(R.id.wlan_list);
        // Clicking a row opens the password screen for a result, with request code 639.
        view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
        ShadowActivity shadow = shadowOf(list);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(639, started.requestCode);
        SetPasswordActivity pass = started(SetPasswordActivity.class, started.intent);
        ((EditText) pass.findViewById(R.id.password_input)).setText(password);
        pass.findViewById(R.id.join).performClick();
        ShadowActivity passShadow = shadowOf(pass);
        // The join button finishes the password screen with RESULT_OK, and its result is then
        // delivered to the list by hand.
        assertEquals(Activity.RESULT_OK, passShadow.getResultCode());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, passShadow.getResultIntent());
        return shadow;
    }

    /** Make sure, plug in, the manual join (the phone is already on the hotspot), then the connecting screen. */
    private void throughTheStepsToConnecting(IntroWiFiSetupActivity intro) throws Exception {
        nextOnTopStep(intro);                                          // make sure
        nextOnTopStep(intro);                                          // plug in: API 28+ joins by hand
        // On these steps the intro asks for manual joining with request code 369.
        ShadowActivity.IntentForResult manual = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(369, manual.requestCode);
        ManualSetupActivity manualSetup = started(ManualSetupActivity.class, manual.intent);
        assertTrue("already on the hotspot", manualSetup.isFinishing());
        // The manual screen's own result code is passed on, with no data.
        shadowOf(intro).receiveResult(manual.intent, shadowOf(manualSetup).getResultCode(), null);
        // the connecting screen waits for the hotspot, then the app binds to the Wi-Fi network that shows up
        waitFor(() -> !shadowOf(connectivity()).getNetworkCallbacks().isEmpty(), 500);
        wifiNetworkAvailable();
    }

    private static void nextOnTopStep(IntroWiFiSetupActivity intro) {
        // Idling first lets the top fragment be attached, and idling afterwards runs what the
        // click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        intro.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.next_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private android.net.ConnectivityManager connectivity() {
        return (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void fromTheConnectScreenTheWlanListShowsTheChargersScan() throws Exception {
        ConnectNewJuiceNetActivity connect = Robolectric.buildActivity(ConnectNewJuiceNetActivity.class).setup().get();
        connect.findViewById(R.id.connect_to_wifi_view).performClick();
        IntroWiFiSetupActivity intro = started(IntroWiFiSetupActivity.class, shadowOf(connect).getNextStartedActivityForResult().intent);
        throughTheStepsToConnecting(intro);
        // The network list is requested only after the connecting screen has scanned, so the test
        // waits for the intro's next request.
        waitFor(() -> shadowOf(intro).peekNextStartedActivityForResult() != null, 100);
        ShadowActivity.IntentForResult listIntent = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(193, listIntent.requestCode);
        // The charger must have received the verbose scan command.
        assertTrue(charger.getCommands().contains("wlan_scan -v"));

        WLANListActivity list = started(WLANListActivity.class, listIntent.intent);
        // Rows appear in the order the charger reported them.
        assertEquals(List.of("Home", "Cafe"), rows(list.findViewById(R.id.wlan_list)));
    }

    @Test
    public void aWpa2NetworkWithItsPasswordStoresThePbkdf2KeyAndRebootsTheCharger() throws Exception {
        WLANListActivity list = wlanList();
        // The list screen queries the charger's version, and choosing after that query has arrived
        // keeps the join from overlapping it.
        waitFor(() -> charger.getCommands().contains("get system.version"), 0);
        choose(list, 0, "correct horse");

        waitFor(() -> charger.isRebooted(), 0);                 // the reboot goes out before the screen's 1 s timer
        waitFor(() -> list.isFinishing(), 200);
        // The charger must hold the PBKDF2 key derived from the password and the SSID, the
        // network's security type, and the SSID itself.
        assertEquals(ChargerServer.pbkdf2Hex("correct horse", "Home"), charger.getStoredKey());
        assertEquals("WPA2-AES", charger.getStoredSecurity());
        assertEquals("Home", charger.getSaved("wlan.ssid"));
        assertTrue(charger.isRebooted());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The list finishes with RESULT_OK and the device id reported by the charger.
        assertEquals("012345678901234567890101", shadowOf(list).getResultIntent().getStringExtra("device_id"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndOffersToEnterItAgain() throws Exception {
        WLANListActivity list = wlanList();
        waitFor(() -> charger.getCommands().contains("get system.version"), 0);
        ShadowActivity shadow = choose(list, 0, "wrong horse");

        // A wrong password brings up a dialog titled with the wrong-credential message.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing(), 200);
        ShadowAlertDialog dialog = shadowOf(latestDialog());
        assertEquals(app.getString(R.string.wlan_util_wrong_credential), dialog.getTitle().toString());
        // A refused password stores nothing and causes no reboot.
        assertEquals(null, charger.getStoredKey());
        assertFalse(charger.isRebooted());
        // Accepting the dialog reopens the password screen, with request code 639 again.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(639, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aFailedScanShowsRetryManualAndCancel() throws Exception {
        // With no networks the charger's scan comes back empty, so the connecting screen shows its
        // failure dialog.
        charger.clearNetworks();
        IntroWiFiSetupActivity intro = Robolectric.buildActivity(IntroWiFiSetupActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog playServices = latestDialog();                // the host's Play services lack the location API
        throughTheStepsToConnecting(intro);
        // The wait skips the earlier Play services dialog and takes the next dialog shown.
        waitFor(() -> latestDialog() != playServices && latestDialog().isShowing(), 100);
        AlertDialog dialog = latestDialog();
        // The positive button is Retry, and the neutral button is manual setup.
        assertEquals(app.getString(R.string.retry_view_button_label), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.intro_wifi_manually_setup), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // retry: the charger sees networks again, and the list opens
        charger.addNetwork("Home", "a0:b1:c2:d3:e4:f5", 6, -48, "WPA2-AES", "correct horse");
        // Retrying binds to the hotspot network again, so the network callback and its
        // availability are repeated before the list is requested.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> !shadowOf(connectivity()).getNetworkCallbacks().isEmpty(), 500);
        wifiNetworkAvailable();
        waitFor(() -> shadowOf(intro).peekNextStartedActivityForResult() != null, 100);
        assertEquals(193, shadowOf(intro).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void afterSetupTheChargerIsAddedToTheAccountWithItsPlaceAndPhase() throws Exception {
        String id = "012345678901234567890126";                 // an EU box: three-phase input possible
        // The unit exists in the cloud without an account until setup adds it.
        cloud.addUnit(null, id, "New box");
        Location here = new Location("fused");
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        // The static location feeds the unit's coordinates, and it is cleared at the end so other
        // tests do not inherit it.
        WifiSetupHelper.lastLocation = here;
        joinWifi("Home");

        SetupIsDoneActivity done = Robolectric.buildActivity(SetupIsDoneActivity.class,
                new Intent(app, SetupIsDoneActivity.class).putExtra("device_id", id)).setup().get();
        done.findViewById(R.id.next_page_btn).performClick();
        waitFor(() -> shadowOf(done).peekNextStartedActivity() != null, 0);
        // Next adds the unit to the test account, which is checked once the next screen has been
        // started.
        assertTrue(cloud.account(ACCOUNT).units.contains(cloud.unit(id)));

        SelectPhaseActivity phase = started(SelectPhaseActivity.class, shadowOf(done).getNextStartedActivity());
        ListView phases = phase.findViewById(R.id.phase_selector);
        // The first row is the three-phase choice, as the awaited true value of
        // "is_3phase_input_power" shows.
        phases.performItemClick(phases.getAdapter().getView(0, null, phases), 0, 0);
        phase.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> cloud.unit(id).info.has("is_3phase_input_power")
                && cloud.unit(id).info.get("is_3phase_input_power").getAsBoolean(), 0);
        // The coordinates come from the location set above.
        JsonObject place = cloud.unit(id).info.getAsJsonObject("coordinates");
        assertEquals(52.5, place.get("latitude").getAsDouble(), 1e-9);
        WifiSetupHelper.lastLocation = null;
    }
}
