/*
 * Static helpers for schedule time dialogs and time labels. showTimePicker turns a minute of the
 * day into the picker's hour and minute and back. formatReadyBy turns a target and the unit's
 * current time, both in epoch seconds, into a short relative or clock label. showTargetTimeDialog
 * offers hour steps on a seek bar and uses formatReadyBy for its live label. The lazily built
 * static timeFormat is shared by every call.
 */
package com.renlario.juicebox.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.network.ServerEndpoint;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.MinuteStepTimePickerDialog;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleTimeDialogs {
    public static TimePickerDialog showTimePicker(Context context, final OnMinuteSetListener onSetListener,
                                                  int startMinute, ServerEndpoint serverType) {
        int hour;
        int minute;
        // A negative minute means nothing is chosen, so the picker opens at 0:00; 390 opens it at
        // 6:30.
        if (startMinute >= 0) {
            hour = startMinute / 60;
            minute = startMinute % 60;
        } else {
            hour = 0;
            minute = 0;
        }

        TimePickerDialog alertDialog = new MinuteStepTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int eventHour, int eventMinute) {
                // Turned back into a minute of the day: 6:30 gives 390.
                onSetListener.onMinuteSet(eventHour * 60 + eventMinute);
            }
        }, hour, minute, minuteStep(serverType));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }

    private static int minuteStep(ServerEndpoint serverType) {
        // One ServerEndpoint value gets hourly steps; every other value, including null, gets
        // 5-minute steps.
        return serverType == ServerEndpoint.PERL_SERVER_MARCH_2015 ? 60 : 5;
    }

    public static String formatReadyBy(long readyBy, long unitTime) {
        // A zero target means no ready-by time, so the smart charging text is shown.
        if (readyBy == 0) {
            return JuiceBoxApp.getInstance().getString(R.string.segmented_control_id_smart_charging_text);
        }

        final long timeDiff = readyBy - unitTime;

        // A target at or before the unit time reads as ASAP.
        if (readyBy <= unitTime) {
            return JuiceBoxApp.getInstance().getString(R.string.asap);
        }

        // More than 172800 seconds (two days) ahead shows "-".
        if (timeDiff > 172800) {
            return "-";
        }

        if (timeDiff < 60) {
            return JuiceBoxApp.getInstance().getString(R.string.schedule_within_a_min);
        }

        if (timeDiff < 120) {
            return JuiceBoxApp.getInstance().getString(R.string.schedule_in_two_min);
        }

        // Under 300 s shows rounded minutes: 200 s is 3.33 minutes, shown as 3.
        if (timeDiff < 300) {
            return String.format(Locale.getDefault(),
                    JuiceBoxApp.getInstance().getString(R.string.schedule_format_in_mins), (int) Math.round(timeDiff / 60F));
        }

        // Created lazily and reused. The formatter uses GMT and the day offset below counts whole
        // days since the epoch, so the offset and the shown time are both in UTC.
        if (timeFormat == null) {
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        final String readyTime = timeFormat.format(new Date(readyBy * 1000L));

        // Counts the UTC day boundaries between the two times. For example, unitTime 86000 and
        // readyBy 87000 are 1000 s apart but give 1 - 0 = 1, so the label gets the tomorrow
        // suffix; an offset of 2 gives "+2".
        int offset = (int) (readyBy / 86400 - unitTime / 86400);

        if (offset < 1) {
            return readyTime;
        } else if (offset > 1) {
            return readyTime + "+" + offset;
        } else {
            return readyTime + JuiceBoxApp.getInstance().getString(R.string.schedule_tomorrow);
        }
    }

    private static DateFormat timeFormat;
    /**
     * One hour in seconds, the size of each seek bar step.
     */
    private static int stepSeconds = 60 * 60;

    public static String formatScheduleTime(BoxStatus boxStatus) {
        return ScheduleTimeDialogs.formatReadyBy(boxStatus.targetTime, boxStatus.unitTime);
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(long target);
    }

    public static Dialog showTargetTimeDialog(Context context, final OnTimeSelectedListener onTimeSelected,
                                              final BoxStatus boxStatus, Device.ChargePolicy policy, boolean isCurrent) {

        // targetStart is the unit time rounded down to the hour. For example, unitTime 10000 gives
        // 7200, and targetTime 18000 gives progress 10800 / 3600 = 3, or 5 when isCurrent.
        final long targetStart = (boxStatus.unitTime / stepSeconds) * stepSeconds;
        int progress = (int) ((boxStatus.targetTime - targetStart) / stepSeconds);
        if (isCurrent) progress += 2;

        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_target_time_override, null);
        final AlertDialog.Builder builder = AlertDialogs.newBuilder(context).setView(contentView);

        final TextView timeText = (TextView) contentView.findViewById(R.id.time);
        final SeekBar bar = (SeekBar) contentView.findViewById(R.id.timeline);
        final SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final long target = targetStart + progress * stepSeconds;
                timeText.setText(formatReadyBy(target, boxStatus.unitTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        // 25 positions, from 0 to 24 hours after targetStart; an out-of-range progress is clamped
        // by the SeekBar.
        bar.setMax(24);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(listener);
        // The listener is attached after setProgress, so it is called by hand to fill the label at
        // first.
        listener.onProgressChanged(bar, progress, false);

        final AlertDialog dialog = builder
                .setTitle(policy.controlType.label)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target comes from the bar's position when OK is tapped, not from the
                        // last change callback.
                        final int progress = bar.getProgress();
                        final long target = targetStart + progress * stepSeconds;
                        onTimeSelected.onTimeSelected(target);
                    }
                }).show();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }


    public interface OnMinuteSetListener {
        void onMinuteSet(int minute);
    }
}
