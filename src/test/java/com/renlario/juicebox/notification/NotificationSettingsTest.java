/*
 * Checks the notification settings list and its item editor against the notification settings held
 * by the local cloud server for the logged-in unit. The seed hook sets e-mail on the
 * start-charging item before the app first reads it. The tests change a setting in the UI, then
 * poll a deep copy of the server's JSON until it shows the change, and check that the list row
 * shows it too.
 */
package com.renlario.juicebox.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlario.juicebox.R;
import com.renlario.juicebox.schedule.ScheduleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** The notification list and editor against the settings the cloud stand-in holds. */
public class NotificationSettingsTest extends LoggedInTestBase {

    /**
     * Reads under the cloud object's lock and returns a deep copy, so later server writes cannot
     * change what the test checks.
     */
    JsonObject held(String key) {
        synchronized (cloud) {
            return cloud.unit(UNIT).notifications.getAsJsonObject(key).deepCopy();
        }
    }

    Activity openList() throws Exception {
        ActivityController<NotificationSettingsActivity> c = Robolectric.buildActivity(NotificationSettingsActivity.class,
                new Intent(app(), NotificationSettingsActivity.class).putExtra("box.id", UNIT)).setup();
        final LinearLayout list = c.get().findViewById(R.id.settings_list);
        // The first row's status text stays empty until the settings have loaded, so this wait
        // marks the list as ready.
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.notification_status)).getText().length() > 0);
        return c.get();
    }

    static String status(Activity a, int row) {
        LinearLayout list = a.findViewById(R.id.settings_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.notification_status)).getText().toString();
    }

    @Override
    void seed(CloudServer.Unit unit) {
        // Runs before the app first reads the unit, so the list starts with e-mail on for
        // start_charging.
        unit.notifications.getAsJsonObject("start_charging").addProperty("email", true);
    }

    @Test
    public void theListShowsTheHeldSettingsAndAToggledChannelIsSavedThere() throws Exception {
        Activity list = openList();
        // Six rows; the first shows e-mail and push because of the seed, the second push only.
        assertEquals(6, ((LinearLayout) list.findViewById(R.id.settings_list)).getChildCount());
        assertEquals(text(R.string.base_notification_item_email_push), status(list, 0));
        assertEquals(text(R.string.base_notification_item_push), status(list, 1));

        // the first row opens its editor; unticking e-mail there is saved at once
        ((LinearLayout) list.findViewById(R.id.settings_list)).getChildAt(0).performClick();
        // The row starts its editor for a result; the intent is taken and the editor built by
        // hand.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityController<EditNotificationItemActivity> editor = Robolectric.buildActivity(EditNotificationItemActivity.class, edit).setup();
        CheckBox email = editor.get().findViewById(R.id.email_switch);
        assertTrue(email.isChecked());
        // This item has no not-plugged-in time, so that part of the editor is hidden.
        assertEquals(View.GONE, editor.get().findViewById(R.id.is_not_plugged_in_container).getVisibility());
        email.performClick();
        // The untick is sent to the server at once; push stays as it was.
        waitFor(() -> !held("start_charging").get("email").getAsBoolean());
        assertTrue(held("start_charging").get("push").getAsBoolean());

        // back in the list, the row shows the edited item
        editor.get().finish();
        // The editor's result is delivered back to the list by hand, which makes the first row
        // show push only.
        shadowOf(list).receiveResult(edit, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        assertEquals(text(R.string.base_notification_item_push), status(list, 0));
    }

    @Test
    public void theNotPluggedInTimeIsPickedAndSaved() throws Exception {
        Activity list = openList();
        // The sixth row is the not-plugged-in item, whose time shows 1320 minutes, 22:00.
        TextView time = ((LinearLayout) list.findViewById(R.id.settings_list)).getChildAt(5).findViewById(R.id.status_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(ScheduleActivity.formatMinutes(1320), time.getText().toString());

        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:00 is sent as 7 * 60 = 420 minutes, the value awaited below.
        picker.updateTime(7, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> held("is_not_plugged_in_by").get("time").getAsInt() == 420);
        assertEquals(ScheduleActivity.formatMinutes(420), time.getText().toString());
        // Picking a time leaves this item's e-mail channel off.
        assertFalse(held("is_not_plugged_in_by").get("email").getAsBoolean());
    }
}
