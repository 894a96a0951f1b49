/*
 * Shows one notification type for a charger and saves each change to it at once. The caller passes
 * the item and the full settings as JSON strings, plus a charger id. onCreate parses these and
 * looks up the charger before building the views, because initViews reads the parsed item. Every
 * checkbox or time change merges the item into the settings copy and pushes the whole settings
 * object to the charger. finish returns the edited item as JSON under the same extra key, so the
 * caller can update its list.
 */
package com.renlario.juicebox.notification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.notification2.NotPluggedInNotification;
import com.renlario.juicebox.notification2.NotificationFactory;
import com.renlario.juicebox.notification2.NotificationItem;
import com.renlario.juicebox.notification2.NotificationSettings;
import com.renlario.juicebox.schedule.ScheduleActivity;
import com.renlario.ui.MinuteStepTimePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNotificationItemActivity extends BaseActivity {
    /**
     * Parsed from the launching intent, edited in place by the listeners, and serialized back in
     * finish.
     */
    private NotificationItem notification;
    private CheckBox emailSwitch;
    private CheckBox pushSwitch;
    private View notPluggedContainer;
    private TextView timeView;

    /**
     * Looked up by the id passed in the intent; it receives every push from saveNotification.
     */
    private Charger box;
    /**
     * Full settings copy from the caller. Each save merges the edited item into it, so the push
     * carries the whole settings object rather than the single item.
     */
    private NotificationSettings notificationData;

    private void initViews() {
        emailSwitch = (CheckBox) findViewById(R.id.email_switch);
        // Both checkbox states are set before the listeners are attached below, so filling in the
        // stored values does not trigger a save.
        emailSwitch.setChecked(notification.isEmail());

        pushSwitch = (CheckBox) findViewById(R.id.push_switch);
        pushSwitch.setChecked(notification.isPush());

        notPluggedContainer = findViewById(R.id.is_not_plugged_in_container);
        timeView = (TextView) findViewById(R.id.time_picker);


        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notification.setEmail(isChecked);
                saveNotification();
            }
        });
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notification.setPush(isChecked);
                saveNotification();
            }
        });

        // Only the not-plugged-in type has a time, so only it shows the time row. For other types
        // the container keeps whatever visibility the layout gives it.
        if (notification instanceof NotPluggedInNotification) {
            notPluggedContainer.setVisibility(View.VISIBLE);
            // The time is stored as one minute count (hour * 60 + minute) and formatted for
            // display.
            timeView.setText(ScheduleActivity.formatMinutes((((NotPluggedInNotification) notification).getTime())));
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePicker((NotPluggedInNotification) notification);
                }
            });
        }

    }

    /**
     * Runs after every edit. The null callback means the result of the push is not reported here.
     */
    private void saveNotification() {
        notificationData.update(notification);
        box.pushNotification(notificationData, null);
    }

    @Override
    public void finish() {
        // notification is null when parsing in onCreate failed before it was set. In that case no
        // result is set and the caller gets no data.
        if (notification != null) {
            Intent data = new Intent();
            try {
                // This is the same key the caller reads in onActivityResult. If serialization
                // fails, the result stays unset and the caller sees no extra.
                data.putExtra("notification_extra_key", notification.toJson().toString());
                setResult(RESULT_OK, data);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_notification_item_activity);

        // Both extras must be present and valid JSON. Any failure, including a missing extra,
        // shows the message and closes the screen.
        try {
            notification = NotificationFactory.create(new JSONObject(getIntent().getStringExtra("notification_extra_key")));
            notificationData = new NotificationSettings(new JSONObject(getIntent().getStringExtra("notification_data_key")));
        }
        catch (Exception e) {
            Toast.makeText(EditNotificationItemActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps initViews from running without parsed data.
            return;
        }

        String boxId = getIntent().getStringExtra("box.id");
        box = JuiceBoxApp.getBoxes().getBoxById(boxId);

        initViews();
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.edit_notification_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The intent carries the item and settings as strings, so they are serialized here, and toJson
     * failures propagate to the caller. NotificationSettingsActivity checks for request code 742
     * in onActivityResult.
     */
    public static void start(Activity context, NotificationItem item, NotificationSettings data, String chargerId) throws JSONException {
        Intent intent = new Intent(context, EditNotificationItemActivity.class);
        intent.putExtra("box.id", chargerId);
        intent.putExtra("notification_extra_key", item.toJson().toString());
        intent.putExtra("notification_data_key", data.toJson().toString());
        context.startActivityForResult(intent, 742);
    }

    private void showTimePicker(final NotPluggedInNotification notification) {
        int hour = 0;
        int minute = 0;
        // A negative time means none is set, so the picker opens at 00:00. Otherwise, for example,
        // 450 gives hour 7 and minute 30.
        if (notification.getTime()>=0)
        {
            hour = notification.getTime() / 60;
            minute = notification.getTime() % 60;
        }

        TimePickerDialog tpd = new MinuteStepTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                TextView timeView = EditNotificationItemActivity.this.timeView;
                // Converts back to one minute count; for example, 18:45 becomes 1125. The label,
                // the item and the charger are then updated in that order.
                int mins = hour*60+minute;
                timeView.setText(ScheduleActivity.formatMinutes(mins));
                notification.setTime(mins);
                invalidateOptionsMenu();
                saveNotification();
            }
        }, hour, minute, 5);

        // Taps outside the dialog do not dismiss it, so the time changes only through onTimeSet.
        tpd.setCanceledOnTouchOutside(false);
        tpd.show();
    }
}
