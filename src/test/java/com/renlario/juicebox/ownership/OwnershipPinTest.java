/*
 * Tests DeviceAdder directly through a listener that records each callback as a short string, then
 * covers the owner-PIN screens. One test follows a unit owned by another account through the pin
 * request, EnterOwnershipPINActivity and submitDevice. The others cover an unknown id retried
 * until reported invalid, a unit already in the account being found, and ShowPINActivity showing
 * the owner's PIN. Cloud effects are checked through the test server's accounts, units and command
 * log.
 */
package com.renlario.juicebox.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.pinentry.PinEntryView;
import com.renlario.juicebox.util.DeviceAdder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;

/** Adding a unit through DeviceAdder, and the owner PIN screens. */
public class OwnershipPinTest extends AddBoxTestBase {

    /** Writes down what DeviceAdder reports. */
    static class Recorder implements DeviceAdder.PairingListener {
        /**
         * Events accumulate in call order. Comparing toString with a one-element list therefore
         * checks both which callback fired and that no other callback fired first.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the charger from the latest callback that carries one; the failure callbacks leave
         * it unchanged.
         */
        Charger box;

        public void onDeviceFound(Charger charger) { box = charger; events.add("found"); }
        public void onOwnerPinRequired(Charger charger) { box = charger; events.add("pin"); }
        public void onDeviceAdded(Charger charger) { box = charger; events.add("added"); }
        public void onAddFailed(String errorMsg) { events.add("failed " + errorMsg); }
        public void onError(String message) { events.add("error " + message); }
        public void onRetryExhausted() { events.add("invalid"); }
    }

    /**
     * Reads the most recent dialog. String.valueOf turns a null message into the text null instead
     * of throwing, so a missing message simply fails the comparison.
     */
    private static String dialogMessage() {
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        return String.valueOf(dialog.getMessage());
    }

    @Test
    public void aUnitOwnedElsewhereNeedsItsPinAndOnlyTheRightPinPairsIt() throws Exception {
        // Owned by another account and given a share PIN, so adding it leads to the pin callback.
        cloud.addUnit("owner", "987654321", "Neighbour").sharePin = "4321";
        Recorder rec = new Recorder();
        DeviceAdder adder = new DeviceAdder(rec);
        adder.addDevice("987654321", null);
        waitFor(() -> !rec.events.isEmpty());
        assertEquals("[pin]", rec.events.toString());

        // The PIN screen is started by hand with the id from the pin callback and the name it
        // should display.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterOwnershipPINActivity.class)
                .putExtra("box.id", rec.box.getId()).putExtra("box_name_key", "Neighbour");
        ActivityController<EnterOwnershipPINActivity> controller =
                Robolectric.buildActivity(EnterOwnershipPINActivity.class, intent).setup();
        EnterOwnershipPINActivity activity = controller.get();
        assertEquals("Neighbour", ((TextView) activity.findViewById(R.id.box_name)).getText().toString());
        PinEntryView pin = activity.findViewById(R.id.pin_input);

        // too short: refused here, nothing sent
        pin.setText("12");
        activity.findViewById(R.id.continue_btn).performClick();
        // Two digits are refused on the device with a prompt dialog, and no share_device command
        // is logged.
        assertEquals(activity.getString(R.string.enter_your_pin_message), dialogMessage());
        assertFalse(cloud.log.contains("share_device"));

        // wrong PIN: the server refuses, the screen says so
        pin.setText("1234");
        // No button is pressed: a full-length PIN is sent once entered. The wait ends when the
        // command is logged and the loading screen is no longer VISIBLE, whose value is 0.
        waitFor(() -> cloud.log.contains("share_device") && activity.findViewById(R.id.loading_screen).getVisibility() != 0);
        assertEquals("Incorrect PIN", dialogMessage());

        // right PIN: paired; continue finishes with OK
        pin.setText("4321");
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && activity.getString(R.string.enter_pin_success_message).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the confirm click queued on the main looper, including the finish.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the add goes on: the unit is stored and in the account
        adder.submitDevice();
        waitFor(() -> rec.events.contains("added") && cloud.log.contains("add_account_unit"));
        assertNotNull(JuiceBoxApp.getBoxes().getBoxById("987654321"));
        assertTrue(cloud.account(ACCOUNT).units.contains(cloud.unit("987654321")));
    }

    @Test
    @Config(instrumentedPackages = "com.renlario.juicebox.util") // its retry window reads the clock the looper moves
    public void anIdTheServerDoesNotKnowIsRetriedForAWhileThenReportedInvalid() throws Exception {
        Recorder rec = new Recorder();
        new DeviceAdder(rec).addDevice("000000000", null);
        // Eleven seconds of looper time pass per step, so the retry window ends within the wait's
        // 600 steps.
        waitFor(() -> !rec.events.isEmpty(), 11);
        assertEquals("[invalid]", rec.events.toString());
        int tries = 0;
        for (String cmd : cloud.log) {
            if (cmd.equals("add_unit")) tries++;
        }
        // Counts add_unit commands in the server log. At least two shows the id was retried before
        // the invalid report.
        assertTrue("retried " + tries, tries >= 2);
        assertEquals(null, JuiceBoxApp.getBoxes().getBoxById("000000000"));
    }

    @Test
    public void aUnitAlreadyInTheAccountIsFoundAfterTheListIsFetched() throws Exception {
        // Already in the logged-in account, so the adder reports it found after fetching the
        // account's units instead of adding it.
        cloud.addUnit(ACCOUNT, "555555555", "Mine");
        Recorder rec = new Recorder();
        new DeviceAdder(rec).addDevice("555555555", null);
        waitFor(() -> !rec.events.isEmpty());
        assertEquals("[found]", rec.events.toString());
        assertEquals("555555555", rec.box.getId());
        assertTrue(cloud.log.contains("get_account_units"));
    }

    @Test
    public void theOwnerSeesTheUnitPin() throws Exception {
        // Owned by the logged-in account, with the share PIN the owner screen should show.
        cloud.addUnit(ACCOUNT, "246824682", "Garage").sharePin = "2468";
        Recorder rec = new Recorder();
        // Runs the add first so the app knows the unit before ShowPINActivity opens with its id.
        new DeviceAdder(rec).addDevice("246824682", null);
        waitFor(() -> !rec.events.isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPINActivity.class)
                .putExtra("box.id", "246824682");
        ShowPINActivity activity = Robolectric.buildActivity(ShowPINActivity.class, intent).setup().get();
        TextView pin = activity.findViewById(R.id.pin_input);
        // The PIN arrives from the server, so the field is polled until it shows the share PIN.
        waitFor(() -> "2468".equals(pin.getText().toString()));
    }
}
