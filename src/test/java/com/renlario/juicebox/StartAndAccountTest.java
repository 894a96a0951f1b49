package com.renlario.juicebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.schedule.ScheduleActivity;
import com.renlario.juicebox.unit_details.UnitDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start, the login, links, the charger list, the dashboard's side menu and logging out, against the cloud stand-in. */
@Config(shadows = {PlayServicesHost.Availability.class, PlayServicesHost.InstanceId.class})
public class StartAndAccountTest extends PagesTestBase {
    // A second unit id, added to the demo account by the tests that need two chargers.
    static final String OTHER = "3333344444";

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Runs the activity through setup(), so it is created, started and resumed, without
        // checking the intent's target.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Waits for the activity to start another one, then checks the started class.
    private static Intent next(Activity activity, Class<?> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so once one is caught the held
        // value short-circuits the condition and no further intent is consumed.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    // Depth-first search for the first TextView, in child order, whose text matches exactly.
    // Returns null if none matches.
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theStartWithALinkedAccountOpensTheLastChargersDashboardElseTheList() throws Exception {
        // With a charger saved as selected, the start screen finishes and opens that charger's
        // dashboard. With none saved, it opens the list.
        JuiceBoxApp.getPreferences().setSelectedBoxId(UNIT);
        StartActivity startActivity = start(StartActivity.class, new Intent());
        assertTrue(startActivity.isFinishing());
        assertEquals(UNIT, next(startActivity, UnitDetailActivity.class).getStringExtra("box.id"));

        JuiceBoxApp.getPreferences().setSelectedBoxId(null);
        next(start(StartActivity.class, new Intent()), UnitListActivity.class);
    }

    @Test
    public void aLoginResultLinksTheAccountAndFetchesItsChargers() throws Exception {
        app().logout();
        // Firebase is set up after logging out and before the start screen is built.
        PlayServicesHost.initFirebase(app());
        StartActivity startActivity = start(StartActivity.class, new Intent());
        startActivity.findViewById(R.id.next).performClick();
        Intent login = next(startActivity, LoginWebActivity.class);

        // The log is cleared so the later contains check can only see requests made after the
        // login result.
        cloud.log.clear();
        // Delivers the login screen's result with the account token, as if the user had just
        // logged in.
        shadowOf(startActivity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("login_token", "demo-account"));
        waitFor(() -> JuiceBoxApp.getBoxes().getBoxById(UNIT) != null);
        assertEquals("demo-account", app().getAccountToken());
        assertTrue(cloud.log.contains("get_account_units"));
        Activity done = startActivity;
        // The next button's label switching to continue marks the account as linked. Only then
        // does the click open the list.
        waitFor(() -> text(R.string.start_button_continue).equals(((TextView) done.findViewById(R.id.next)).getText().toString()));
        startActivity.findViewById(R.id.next).performClick();
        next(startActivity, UnitListActivity.class);
    }

    @Test
    public void aLinkWithAnIdOpensThatCharger() throws Exception {
        cloud.addUnit("demo-account", OTHER, "Shed");
        JuiceBoxApp.getPreferences().setSelectedBoxId(OTHER);
        UriHandlerActivity handler = start(UriHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("juicenet://unit?id=" + UNIT)));
        Intent startIntent = next(handler, StartActivity.class);
        StartActivity startActivity = start(StartActivity.class, startIntent);
        assertEquals(UNIT, next(startActivity, UnitDetailActivity.class).getStringExtra("box.id"));
    }

    @Test
    public void theListShowsTheChargersATapOpensTheDashboardWhoseSideMenuOpensAScreen() throws Exception {
        cloud.addUnit("demo-account", OTHER, "Shed");
        UnitListActivity list = start(UnitListActivity.class, new Intent());
        ListView rows = list.findViewById(android.R.id.list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertNotNull(find(rows, "Garage"));
        assertNotNull(find(rows, "Shed"));
        // Outside the menu's list the remove button is hidden.
        assertEquals("removing is for the list the menu opens", View.GONE, rows.getChildAt(0).findViewById(R.id.remove_box).getVisibility());

        // Row order is not fixed, so the Garage row's index is taken from what item 0 holds.
        int garage = ((Charger) rows.getAdapter().getItem(0)).getId().equals(UNIT) ? 0 : 1;
        rows.performItemClick(rows.getChildAt(garage), garage, garage);
        Intent dashboard = next(list, UnitDetailActivity.class);
        assertEquals(UNIT, dashboard.getStringExtra("box.id"));

        UnitDetailActivity details = start(UnitDetailActivity.class, dashboard);
        // The side menu item is found by its label anywhere in the dashboard's window.
        View item = find(details.getWindow().getDecorView(), text(R.string.schedule_m_option));
        item.performClick();
        assertEquals(UNIT, next(details, ScheduleActivity.class).getStringExtra("box.id"));
    }

    @Test
    public void removingAChargerFromTheMenuListRemovesItAtTheServer() throws Exception {
        cloud.addUnit("demo-account", OTHER, "Shed");
        // The from_menu_key extra opens the list in the mode that shows the remove buttons.
        UnitListActivity list = start(UnitListActivity.class, new Intent().putExtra("from_menu_key", true).putExtra("box.id", UNIT));
        ListView rows = list.findViewById(android.R.id.list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        int shed = ((Charger) rows.getAdapter().getItem(0)).getId().equals(OTHER) ? 0 : 1;
        rows.getChildAt(shed).findViewById(R.id.remove_box).performClick();
        confirm();
        // Waits until the manager has dropped the charger and the list has shrunk to one row, then
        // checks the server side.
        waitFor(() -> JuiceBoxApp.getBoxes().getBoxById(OTHER) == null && rows.getAdapter().getCount() == 1);
        assertFalse(cloud.account("demo-account").units.contains(cloud.unit(OTHER)));
        assertTrue(cloud.log.contains("delete_account_unit"));
    }

    @Test
    public void signingOutReturnsToTheStartWithNoToken() throws Exception {
        UnitListActivity list = start(UnitListActivity.class, new Intent());
        // clickMenuItem returns whether the menu item handled the click. Confirming signs out,
        // which clears the token and the chargers and returns to the start screen.
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_sign_out));
        confirm();
        assertNull(app().getAccountToken());
        assertEquals(0, JuiceBoxApp.getBoxes().getBoxCount());
        next(list, StartActivity.class);
        assertTrue(list.isFinishing());
    }
}
