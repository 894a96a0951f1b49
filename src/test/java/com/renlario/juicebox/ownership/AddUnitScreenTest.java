package com.renlario.juicebox.ownership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.juicebox.AddJuiceBoxActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.UnitInfo;
import com.renlario.juicebox.wifiSetup.ConnectNewJuiceNetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Adding a unit from the add screen that JuiceBoxApp.startConnectBox opens. */
public class AddUnitScreenTest extends AddBoxTestBase {

    private static AddJuiceBoxActivity addScreen(String boxId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JuiceBoxApp.startConnectBox(caller, boxId);
        Intent next = shadowOf(caller).getNextStartedActivity();
        if (boxId == null) {
            assertEquals(ConnectNewJuiceNetActivity.class.getName(), next.getComponent().getClassName());
            next = new Intent(caller, AddJuiceBoxActivity.class);
        }
        assertEquals(AddJuiceBoxActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddJuiceBoxActivity.class, next).setup().get();
    }

    @Test
    public void aUnitAddedByIdIsInTheManagerAndTheAccount() throws Exception {
        cloud.addUnit(null, "123456789", "New JuiceBox");
        AddJuiceBoxActivity activity = addScreen("123456789");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("123456789", shadowOf(activity).getResultIntent().getStringExtra("box.id"));
        waitFor(() -> "New JuiceBox".equals(JuiceBoxApp.getBoxes().getBoxById("123456789").getName())); // info comes after the add
        assertTrue(cloud.account(ACCOUNT).units.contains(cloud.unit("123456789")));
    }

    @Test
    @Config(instrumentedPackages = "com.renlario.juicebox.util") // DeviceAdder's retry window reads the looper's clock
    public void anIdTheServerDoesNotKnowGivesTheMessage() throws Exception {
        AddJuiceBoxActivity activity = addScreen("000000000");
        TextView status = activity.findViewById(R.id.status);
        String message = activity.getString(R.string.add_box_cant_locate_box_alert) + ". "
                + activity.getString(R.string.invalid_id_message);
        waitFor(() -> message.equals(status.getText().toString()), 11);
        assertNull(JuiceBoxApp.getBoxes().getBoxById("000000000"));
    }

    @Test
    public void theNearbyListShowsTheUnitsTheServerSawFromThisNetworkAndATapAddsOne() throws Exception {
        cloud.addUnit(null, "555500001", "Driveway");
        cloud.addUnit(null, "555500002", "Barn").ip = "10.0.0.9";
        AddJuiceBoxActivity activity = addScreen(null);
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("555500001", ((UnitInfo) list.getAdapter().getItem(0)).unitId);
        list.performItemClick(null, 0, 0);
        waitFor(() -> activity.isFinishing() && cloud.account(ACCOUNT).units.contains(cloud.unit("555500001")));
        assertEquals("555500001", shadowOf(activity).getResultIntent().getStringExtra("box.id"));
    }
}
