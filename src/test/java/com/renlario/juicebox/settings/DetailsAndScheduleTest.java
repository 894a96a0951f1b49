/*
 * Exercises the charger details screen and the schedule screen against the CloudServer and charger
 * that SettingsTestBase prepares before each test. Each test opens a screen with open(), which
 * passes BOX_ID as "box.id", and then drives the screen's views or menu. It then either waits for
 * the cloud's copy of the unit or its request log to change, or inspects the screen's result code
 * and the next started intent. The cloud's log and unit data are changed by the app's background
 * requests, so outcomes that cross the network are awaited with waitFor rather than asserted at
 * once.
 */
package com.renlario.juicebox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.renlario.juicebox.PolicyActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.electricity_tariff.utilities.UtilitiesListActivity;
import com.renlario.juicebox.juicebox_details.JuiceBoxDetailsActivity;
import com.renlario.juicebox.schedule.ScheduleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The charger settings and schedule screens against the cloud stand-in (passed in a trial merge with cars and a stand-in AppComponent). */
public class DetailsAndScheduleTest extends SettingsTestBase {
    @Test
    public void changedNameAndZipAreSavedOnTheCloudAndTheScreenReturnsTheBoxId() throws Exception {
        JuiceBoxDetailsActivity details = open(JuiceBoxDetailsActivity.class);
        // The name field starts from the unit name "Garage" seeded in the base setup, which shows
        // the fetched info reached the form.
        assertEquals("Garage", ((EditText) details.findViewById(R.id.name)).getText().toString());
        ((EditText) details.findViewById(R.id.name)).setText("Driveway");
        ((EditText) details.findViewById(R.id.zip)).setText("94110");
        // Saving goes to the cloud in the background, so the test waits for the cloud-side name
        // before the other checks.
        shadowOf(details).clickMenuItem(R.id.action_save);

        waitFor(() -> "Driveway".equals(cloudInfo("name")));
        assertEquals("94110", cloudInfo("zip"));
        // After the save the screen finishes with RESULT_OK and hands the edited box's id back
        // under "edited_box_id".
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(BOX_ID, shadowOf(details).getResultIntent().getStringExtra("edited_box_id"));
    }

    @Test
    public void theTimeZonesAreFetchedOnceAndThenShownFromTheCacheWhileTheServersVersionHolds() throws Exception {
        cloud.addCarModel("leaf-2018", "Nissan", "Leaf", 2018, 243000, 40000, 6600); // the server info needs a catalog
        // Restarting the manager and fetching again makes the app load the server info, whose time
        // zone version ends up under "actual_time_zone_version".
        app().initManager();
        fetchBoxes();
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app()).getString("actual_time_zone_version", "").isEmpty());
        Spinner fetched = open(JuiceBoxDetailsActivity.class).findViewById(R.id.timezone);
        // More than one entry means the time zone list from the cloud has been loaded into the
        // spinner.
        waitFor(() -> fetched.getCount() > 1);
        // Clearing the log here leaves only the second screen's requests in it for the final
        // check.
        cloud.log.clear();

        Spinner cached = open(JuiceBoxDetailsActivity.class).findViewById(R.id.timezone);
        assertEquals(fetched.getCount(), cached.getCount());
        assertTrue(cached.isEnabled());
        // The log is the failure message, so a failing run shows which requests were made; no
        // "get_timezones" request means the list came from the cache.
        assertFalse(cloud.log.toString(), cloud.log.contains("get_timezones"));
    }

    @Test
    public void anEmptyZipOrUserNameIsRefusedByTheDetailsScreen() throws Exception {
        JuiceBoxDetailsActivity details = open(JuiceBoxDetailsActivity.class);
        ((EditText) details.findViewById(R.id.zip)).setText("");
        // With an empty zip the save is refused by a toast: the screen stays open and the cloud
        // keeps the seeded "94105".
        shadowOf(details).clickMenuItem(R.id.action_save);
        assertEquals(app().getString(R.string.jb_details_fill_zip), ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
        assertEquals("94105", cloudInfo("zip"));

        // the tariff optimisation section needs the account holder's name first
        ((EditText) details.findViewById(R.id.zip)).setText("94105");
        // The zip is valid again, so the only missing field is the user name, and that toast is
        // the one expected.
        details.findViewById(R.id.layout_tariff_optimization).performClick();
        assertEquals(app().getString(R.string.jb_details_fill_user_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // commit() writes synchronously, so the next click already sees the user name.
        app().getSharedPreferences("USER_DATA_PREFERENCE", 0).edit().putString("USER_NAME", "Ann Lee").commit();
        details.findViewById(R.id.layout_tariff_optimization).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(UtilitiesListActivity.class.getName(), next.getComponent().getClassName());
        // The utilities list gets the box id under "box.id", the same key that open() uses.
        assertEquals(BOX_ID, next.getStringExtra("box.id"));
    }

    @Test
    public void thePolicyOpensFromTheDetailsScreenInTestMode() throws Exception {
        // The "show.test.menu" flag is set before the screen is created, and the test relies on it
        // for the policy entry to open.
        app().getSettings().preferences.edit().putBoolean("show.test.menu", true).commit();
        JuiceBoxDetailsActivity details = open(JuiceBoxDetailsActivity.class);
        details.findViewById(R.id.policy).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        PolicyActivity policy = open(PolicyActivity.class, next);
        // The policy screen hosts a PreferenceFragment in R.id.content, and its first preference
        // shows "Default".
        PreferenceFragment shown = (PreferenceFragment) policy.getFragmentManager().findFragmentById(R.id.content);
        assertEquals("Default", shown.getPreferenceScreen().getPreference(0).getSummary().toString());
    }

    @Test
    public void aCustomScheduleIsSavedAndReadBack() throws Exception {
        ScheduleActivity schedule = open(ScheduleActivity.class);
        CheckBox custom = schedule.findViewById(R.id.enable_tou);
        // Custom scheduling starts off for the freshly seeded unit.
        assertFalse(custom.isChecked());
        custom.performClick();

        // The click sends a "set_schedule" request; the unit's schedule is then read while holding
        // the cloud's monitor, as the base does when it edits unit data.
        waitFor(() -> cloud.log.contains("set_schedule"));
        synchronized (cloud) {
            assertEquals("custom", cloud.unit(BOX_ID).schedule.get("type").getAsString());
        }
        // The app's own copy of the schedule must turn custom as well, and the box stays checked
        // afterwards.
        waitFor(() -> box.getSchedule().custom);
        assertTrue(custom.isChecked());
    }

    @Test
    public void upFromTheScheduleReturnsWithoutALoop() throws Exception {
        ScheduleActivity schedule = open(ScheduleActivity.class);
        shadowOf(schedule).clickMenuItem(android.R.id.home);
        assertTrue(schedule.isFinishing());
        // Leaving by Up cancels with RESULT_CANCELED and sends no schedule to the cloud.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(schedule).getResultCode());
        assertFalse(cloud.log.contains("set_schedule"));
    }

    @Test
    public void tariffOptimisationWithoutATariffOffersTheDetailsScreen() throws Exception {
        ScheduleActivity schedule = open(ScheduleActivity.class);
        CheckBox optimise = schedule.findViewById(R.id.enable_to);
        optimise.performClick();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to make the wait catch
        // the real prompt rather than a progress dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        // Without a tariff, the box is not left checked.
        assertFalse(optimise.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(schedule).getNextStartedActivity();
        assertEquals(JuiceBoxDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
}
