/*
 * Drives the add-unit screens end to end against the test CloudServer. It covers startConnectBox
 * with a known and an unknown id, the nearby list opened from the charger list's empty view, an id
 * typed on the add screen reached from that list, and a QR code passed through the wizard's
 * scanner. Each hop builds the next screen from the intent the previous one recorded, taken from
 * its shadow and passed to the inherited started helper. The test then polls with waitFor while
 * the app's requests run. Success is checked both on the app side (result intent or box manager)
 * and in the cloud account's unit list.
 */
package com.renlario.juicebox.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renlario.juicebox.AddJuiceBoxActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.LocalWIFiBoxesListActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.UnitListActivity;
import com.renlario.juicebox.model.UnitInfo;
import com.renlario.juicebox.wifiSetup.CheckLocalNetworkActivity;
import com.renlario.juicebox.wifiSetup.ConnectNewJuiceNetActivity;
import com.renlario.juicebox.wifiSetup.JuiceNetScannerActivity;
import com.renlario.juicebox.wifiSetup.ManageJuiceNetConnectedActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Adding a unit: by id (JuiceBoxApp.startConnectBox), from the nearby list the charger list opens, by its QR code. */
public class AddUnitScreenTest extends AddBoxTestBase {

    /**
     * Starts from a bare Activity because startConnectBox needs a caller. The intent it records is
     * then used to build the add screen.
     */
    private static AddJuiceBoxActivity addScreen(String boxId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JuiceBoxApp.startConnectBox(caller, boxId);
        return started(AddJuiceBoxActivity.class, shadowOf(caller).getNextStartedActivity());
    }

    /** The charger list's empty view opens the list of the units on this network. */
    private static LocalWIFiBoxesListActivity nearbyList() {
        // setup() runs create, start and resume, so the list and its empty view exist before the
        // click.
        UnitListActivity units = Robolectric.buildActivity(UnitListActivity.class).setup().get();
        // The click goes to the list's empty view, which opens the nearby-unit list.
        units.findViewById(android.R.id.empty).performClick();
        return started(LocalWIFiBoxesListActivity.class, shadowOf(units).getNextStartedActivity());
    }

    @Test
    public void aUnitAddedByIdIsInTheManagerAndTheAccount() throws Exception {
        // A null account leaves the unit unowned, so the add finishes without an owner PIN step.
        cloud.addUnit(null, "123456789", "New JuiceBox");
        AddJuiceBoxActivity activity = addScreen("123456789");
        waitFor(activity::isFinishing);
        // On success the screen finishes with RESULT_OK and returns the id under the box.id extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("123456789", shadowOf(activity).getResultIntent().getStringExtra("box.id"));
        waitFor(() -> "New JuiceBox".equals(JuiceBoxApp.getBoxes().getBoxById("123456789").getName())); // info comes after the add
        assertTrue(cloud.account(ACCOUNT).units.contains(cloud.unit("123456789")));
    }

    @Test
    @Config(instrumentedPackages = "com.renlario.juicebox.util") // DeviceAdder's retry window reads the looper's clock
    public void anIdTheServerDoesNotKnowGivesTheMessage() throws Exception {
        // No unit with this id exists on the cloud, so every add attempt is refused.
        AddJuiceBoxActivity activity = addScreen("000000000");
        TextView status = activity.findViewById(R.id.status);
        // The expected status joins the two resource strings with a period and a space.
        String message = activity.getString(R.string.add_box_cant_locate_box_alert) + ". "
                + activity.getString(R.string.invalid_id_message);
        // Each loop step moves the looper clock by 11 seconds, so the adder's retry window runs
        // out in simulated time within the 600 allowed steps.
        waitFor(() -> message.equals(status.getText().toString()), 11);
        assertNull(JuiceBoxApp.getBoxes().getBoxById("000000000"));
    }

    @Test
    public void theNearbyListShowsTheUnitsTheServerSawFromThisNetworkAndATapAddsOne() throws Exception {
        cloud.addUnit(null, "555500001", "Driveway");
        // Giving the second unit an address other than this client's keeps it off the nearby list,
        // so exactly one row is expected.
        cloud.addUnit(null, "555500002", "Barn").ip = "10.0.0.9";
        LocalWIFiBoxesListActivity activity = nearbyList();
        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only once the nearby fetch returns, so its presence marks the end of
        // the load.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("555500001", ((UnitInfo) list.getAdapter().getItem(0)).unitId);
        // A null view is allowed here; the call goes straight to the item-click listener for
        // position 0.
        list.performItemClick(null, 0, 0);
        waitFor(() -> activity.isFinishing() && cloud.account(ACCOUNT).units.contains(cloud.unit("555500001")));
        assertEquals("555500001", shadowOf(activity).getResultIntent().getStringExtra("box.id"));
    }

    @Test
    public void fromTheNearbyListATypedIdIsAddedAndATooShortOneRefused() throws Exception {
        cloud.addUnit(null, "123456789", "Typed").ip = "10.0.0.9";         // not on this network: typed by hand
        LocalWIFiBoxesListActivity nearby = nearbyList();
        nearby.findViewById(R.id.connect_with_id).performClick();
        // The nearby list closes itself as soon as it starts the add screen.
        assertTrue(nearby.isFinishing());
        AddJuiceBoxActivity add = started(AddJuiceBoxActivity.class, shadowOf(nearby).getNextStartedActivity());
        TextView status = add.findViewById(R.id.status);
        EditText id = add.findViewById(R.id.deviceid);

        // With five digits typed, the status asks for four more, so the minimum is nine digits;
        // the id used later meets it.
        id.setText("12345");
        String tooShort = add.getString(R.string.add_box_enter_id_text) + add.getString(R.string.add_box_at_least_text) + 4
                + add.getString(R.string.add_box_more_text) + add.getResources().getQuantityString(R.plurals.add_box_digits_text, 4);
        // Polled rather than read at once, because the status text updates after setText.
        waitFor(() -> tooShort.equals(status.getText().toString()));
        shadowOf(add).clickMenuItem(R.id.action_save);
        // Saving with too few digits neither finishes the screen nor sends anything to the cloud.
        assertFalse(add.isFinishing());
        assertTrue(cloud.account(ACCOUNT).units.isEmpty());

        id.setText("123456789");
        shadowOf(add).clickMenuItem(R.id.action_save);
        waitFor(add::isFinishing);
        assertEquals("123456789", shadowOf(add).getResultIntent().getStringExtra("box.id"));
        assertTrue(cloud.account(ACCOUNT).units.contains(cloud.unit("123456789")));
    }

    @Test
    public void aScannedQrCodeFromTheWizardsLinkAddsTheUnit() throws Exception {
        cloud.addUnit(null, "987654321", "Scanned");
        shadowOf(JuiceBoxApp.getInstance()).grantPermissions(Manifest.permission.CAMERA);     // the user allowed the camera
        ConnectNewJuiceNetActivity wizard = Robolectric.buildActivity(ConnectNewJuiceNetActivity.class).setup().get();
        // Follows the wizard's links to the scanner, starting each screen from the intent the
        // previous one recorded.
        wizard.findViewById(R.id.add_already_connected).performClick();
        ManageJuiceNetConnectedActivity manage = started(ManageJuiceNetConnectedActivity.class, shadowOf(wizard).getNextStartedActivity());
        manage.findViewById(R.id.scan_qr_button).performClick();
        JuiceNetScannerActivity scanner = started(JuiceNetScannerActivity.class, shadowOf(manage).getNextStartedActivity());

        // the camera's part: the scanner view hands its handler a decoded QR code, here a URL ending in the id
        ZXingScannerView view = scanner.findViewById(R.id.barcode_scanner);
        // The result handler is a private field of the scanner view. It is read by reflection so a
        // decoded result can be delivered without a camera.
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(view, "mResultHandler");
        // Only the trailing id of the scanned URL is forwarded, as the device_id check below
        // shows.
        handler.handleResult(new Result("https://qr.example/u/987654321", null, null, BarcodeFormat.QR_CODE));
        Intent check = shadowOf(scanner).getNextStartedActivity();
        assertEquals("987654321", check.getStringExtra("device_id"));

        CheckLocalNetworkActivity checkScreen = started(CheckLocalNetworkActivity.class, check);
        // The next button adds the unit before opening the charger list, so the start is polled
        // for while the request runs.
        checkScreen.findViewById(R.id.next_button).performClick();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // after it still sees it.
        waitFor(() -> shadowOf(checkScreen).peekNextStartedActivity() != null);
        assertEquals(UnitListActivity.class.getName(), shadowOf(checkScreen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cloud.account(ACCOUNT).units.contains(cloud.unit("987654321")));
    }
}
