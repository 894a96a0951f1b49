/*
 * Lists the six notification types of one charger as rows and keeps them in step with a
 * NotificationSettings object. Settings come first from saved instance state. If that is absent or
 * fails to parse, they come from the charger's current command. Failing that, they are fetched
 * from the charger, but only while the gray-out provider's shouldShow is false. Tapping a row
 * opens EditNotificationItemActivity with the item and the full settings, and the returned item is
 * merged and all rows are rebound. The not-plugged-in row also has a time label that edits and
 * pushes the time directly from this screen.
 */
package com.renlario.juicebox.notification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.gray_out.GrayOutDataSource;
import com.renlario.juicebox.gray_out.GrayOutView;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.notification2.NotPluggedInNotification;
import com.renlario.juicebox.notification2.NotificationFactory;
import com.renlario.juicebox.notification2.NotificationItem;
import com.renlario.juicebox.notification2.NotificationSettings;
import com.renlario.juicebox.schedule.ScheduleActivity;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.MinuteStepTimePickerDialog;
import com.renlario.ui.ThemedDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends BaseActivity {
    /**
     * Rows appear in the order they are created in initViews, not the order of these field names,
     * so fifthRow sits third on screen and thirdRow fifth.
     */
    private View firstRow;
    private View secondRow;
    private View thirdRow;
    private View fourthRow;
    private View fifthRow;
    private View sixthRow;

    private LinearLayout settingsList;
    /**
     * Stays null until a load path succeeds. bindRows, onSaveInstanceState and the row clicks all
     * read it.
     */
    private NotificationSettings notificationData;
    protected Charger box;
    private GrayOutView grayOutView;
    private GrayOutDataSource grayOutProvider;
    private View loadingScreen;

    /**
     * Must run after box is set in onCreate, because setupGrayOut reads the charger's user
     * restrictions.
     */
    private void initViews() {
        settingsList = (LinearLayout) findViewById(R.id.settings_list);
        LayoutInflater inflater = getLayoutInflater();
        // createRow appends each row to settingsList, so this call order fixes the on-screen
        // order: start, stop, back online, offline, TOU delayed, not plugged in.
        firstRow = createRow(inflater);
        firstRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(getNotificationData().getStartCharging());
            }
        });
        secondRow = createRow(inflater);
        secondRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(getNotificationData().getStopCharging());
            }
        });
        fifthRow = createRow(inflater);
        fifthRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(getNotificationData().getBackOnline());
            }
        });
        fourthRow = createRow(inflater);
        fourthRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(getNotificationData().getOffline());
            }
        });
        thirdRow = createRow(inflater);// for TOU
        thirdRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(getNotificationData().getTouDelayed());
            }
        });
        sixthRow = createRow(inflater);
        sixthRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(getNotificationData().getNotPluggedIn());
            }
        });

        // The view must be found before setupGrayOut, which registers it as the provider's
        // listener.
        grayOutView = (GrayOutView)findViewById(R.id.gray_out_view);
        setupGrayOut();
        grayOutView.setProvider(grayOutProvider);

        loadingScreen = findViewById(R.id.loading_screen);
    }

    private NotificationSettings getNotificationData() {
        return notificationData;
    }

    /**
     * Creates the provider only once, so repeated calls keep the same listener.
     */
    private void setupGrayOut() {
        if (grayOutProvider == null) {
            grayOutProvider = new GrayOutDataSource();
            grayOutProvider.setListener(grayOutView);
        }
        // Restriction data is set only when the charger, its current user and that user's
        // restrictions all exist; otherwise the provider keeps its defaults.
        if (box != null && box.getCurrentUser() != null && box.getCurrentUser().getRestrictions() != null) {
            grayOutProvider.setData(box.getCurrentUser().getRestrictions().getNotifications());
        }
    }

    /**
     * Tries the charger's current command first, and returns on success so no fetch happens. Any
     * exception there, such as a null box or a command that fails to parse, drops through to the
     * fetch below.
     */
    private void loadNotificationData() {
        try {
            notificationData = new NotificationSettings(box.getCurrentCommand().toJson());
            bindRows();
            return;
        } catch (Exception e) {
            // fall back to loading the settings from the charger
        }

        // Fetches only for a known charger whose notifications are not grayed out. Otherwise the
        // rows stay unbound.
        if (box != null && !grayOutProvider.shouldShow()) {
            loadingScreen.setVisibility(View.VISIBLE);
            box.fetchNotification(new TaskResult.ResultCallback<NotificationSettings>() {
                @Override
                public void onComplete(TaskResult<NotificationSettings> taskResult) {
                    // The loading screen is hidden on every outcome before the result is checked.
                    loadingScreen.setVisibility(View.GONE);
                    // An exception and a null value both count as failure. The error dialog then
                    // closes the screen on OK.
                    if (taskResult.getException() != null || taskResult.getValue() == null) {
                        showLoadError(getString(R.string.notification_no_info_alert));
                    } else {
                        notificationData = taskResult.getValue();
                        bindRows();
                    }
                }
            });
        }
    }

    /**
     * Every row is rebound from the current notificationData, so after any merge all six rows
     * match it.
     */
    private void bindRows() {
        bindRow(firstRow, getNotificationData().getStartCharging());
        bindRow(secondRow, getNotificationData().getStopCharging());
        bindRow(fourthRow, getNotificationData().getOffline());
        bindRow(fifthRow, getNotificationData().getBackOnline());
        bindRow(thirdRow, getNotificationData().getTouDelayed());
        bindRow(sixthRow, getNotificationData().getNotPluggedIn());
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
     */
    private void showLoadError(String error) {
        AlertDialog.Builder b = new ThemedDialogBuilder(this);
        b.setTitle(R.string.notification_cant_load);
        b.setMessage(error)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = b.create();
        // Any exception from show is only logged, leaving the screen open without the dialog.
        try {
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 742 is the request code that EditNotificationItemActivity.start uses. resultCode is not
        // checked, so the presence of the extra is what signals a returned item.
        if (requestCode == 742 && data != null && data.hasExtra("notification_extra_key"))  {
            try {
                NotificationItem item = NotificationFactory.create(new JSONObject(data.getStringExtra("notification_extra_key")));
                updateNotification(item);
            }
            catch (JSONException e) {
                Toast.makeText(this, R.string.notification_cant_obtain_changes, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings_activity);

        String boxId = getIntent().getStringExtra("box.id");
        box = JuiceBoxApp.getBoxes().getBoxById(boxId);

        initViews();

        // After recreation the saved JSON is reused instead of loading again. If it fails to
        // parse, the normal load runs instead.
        if (savedInstanceState != null && savedInstanceState.containsKey("notification_data_key")) {
            try {
                notificationData = new NotificationSettings(new JSONObject(savedInstanceState.getString("notification_data_key")));
                bindRows();
            }
            catch (JSONException e) {
                loadNotificationData();
            }
        }
        else {
            loadNotificationData();
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.notification_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // notificationData may still be null here if no load succeeded. The exception is then
        // caught and nothing is saved, so the next onCreate loads again.
        try {
            outState.putString("notification_data_key", notificationData.toJson().toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Merges the returned item into the settings and redraws every row.
     */
    private void updateNotification(NotificationItem notification) {
        getNotificationData().update(notification);
        bindRows();
        invalidateOptionsMenu();
    }

    public static void start (Activity context, String chargerId) {
        Intent intent = new Intent(context, NotificationSettingsActivity.class);
        intent.putExtra("box.id", chargerId);
        context.startActivityForResult(intent, 491);
    }

    /**
     * A serialization failure is only logged, and the editor does not open.
     */
    private void openEditor(NotificationItem item) {
        try {
            EditNotificationItemActivity.start(this, item, getNotificationData(), box.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View createRow(LayoutInflater inflater) {
        // Inflated without a parent and then added, so each row goes to the end of settingsList.
        View v = inflater.inflate(R.layout.notification_item_layout, null);
        settingsList.addView(v);
        return v;
    }

    private void bindRow(View v, final NotificationItem item) {
        ImageView statusIndicator = (ImageView) v.findViewById(R.id.status_indicator);
        TextView titleField = (TextView) v.findViewById(R.id.title_field);
        TextView statusField = (TextView) v.findViewById(R.id.notification_status);

        // Shows a green check for enabled items and a gray cross otherwise.
        statusIndicator.setImageDrawable(getResources().getDrawable(item.isEnabled() ? R.drawable.ic_green_check : R.drawable.ic_gray_x));
        titleField.setText(item.getTitle());
        statusField.setText(item.getDescription());

        // Only the not-plugged-in row shows the time label. Its text comes from notificationData
        // rather than from item, and tapping it edits the time in place without opening the
        // editor.
        if (item instanceof NotPluggedInNotification) {
            final TextView timeView = (TextView) v.findViewById(R.id.status_time);
            timeView.setVisibility(View.VISIBLE);
            timeView.setActivated(true);
            timeView.setText(ScheduleActivity.formatMinutes(notificationData.getNotPluggedIn().getTime()));
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickTime((NotPluggedInNotification) item, timeView);
                }
            });
        }
    }

    private void pickTime(final NotPluggedInNotification notification, final TextView timeView) {
        int hour = 0;
        int minute = 0;
        // A negative time means unset and opens the picker at 00:00. A time of 1320 would open at
        // 22:00.
        if (notification.getTime() >= 0)
        {
            hour = notification.getTime() / 60;
            minute = notification.getTime() % 60;
        }

        TimePickerDialog tpd = new MinuteStepTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // For example, 6:05 gives 365 minutes. The label, the item and the charger are
                // then updated in that order.
                int mins = hour * 60 + minute;
                timeView.setText(ScheduleActivity.formatMinutes(mins));
                notification.setTime(mins);
                invalidateOptionsMenu();
                saveSchedule(notification);
            }
        }, hour, minute, 5);

        tpd.setCanceledOnTouchOutside(false);
        tpd.show();
    }

    /**
     * Merges the item into notificationData and pushes the whole settings to the charger. The null
     * callback leaves the push result unreported.
     */
    private void saveSchedule(NotPluggedInNotification notification) {
        notificationData.update(notification);
        box.pushNotification(notificationData, null);
    }
}
