/*
 * Time picker dialog that limits minutes to multiples of a step. When the internal minute
 * NumberPicker can be found by reflection, it is rebuilt to show one entry per step, and its value
 * then becomes a step index. Otherwise onTimeChanged snaps each picked minute down. The caller's
 * callback is reached only through TimeSetRelay and dispatchTimeSet, which converts the minute and
 * forwards it only during a positive-button click.
 */
package com.renlario.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A time picker dialog whose minutes move in fixed steps.
 */
public class MinuteStepTimePickerDialog extends TimePickerDialog {

    private OnTimeSetListener timeSetListener;
    private NumberPicker minutePicker;
    private int minuteStep;
    private boolean positiveClicked;

    public MinuteStepTimePickerDialog(Context context, OnTimeSetListener callBack,
                                      int hourOfDay, int minute, int minuteStep) {
        this(context, callBack, hourOfDay, minute, minuteStep, DateFormat.is24HourFormat(context));
    }

    protected boolean findMinutePicker() {
        try {
            // Looks up the platform's internal view ids by reflection. Any failure leaves
            // minutePicker null, which selects the snapping fallback.
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field timePickerId = idClass.getField("timePicker");
            TimePicker picker = (TimePicker) findViewById(timePickerId.getInt(null));
            if (picker == null)
                return false;
            Field minuteId = idClass.getField("minute");
            minutePicker = (NumberPicker) picker.findViewById(minuteId.getInt(null));
            return minutePicker != null;
        } catch (Exception ignored) {}
        return false;
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!findMinutePicker())
            return;
        int value = minutePicker.getValue();
        // On a later attach the picker already holds a step index
        if (minutePicker.getDisplayedValues() != null)
            value *= minuteStep;
        minutePicker.setMinValue(0);
        // Example with step 15: the values are 0..3, shown as 00, 15, 30 and 45, and minute 40
        // selects index 2, shown as 30.
        minutePicker.setMaxValue((60 / minuteStep) - 1);
        List<String> displayedValues = new ArrayList<String>();
        for (int i = 0; i < 60; i += minuteStep) {
            displayedValues.add(String.format("%02d", i));
        }
        minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
        minutePicker.setValue(value / minuteStep);
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // The flag is true only while the base click handling runs, so dispatchTimeSet forwards
        // the time only for the positive button.
        positiveClicked = (which == DialogInterface.BUTTON_POSITIVE);
        super.onClick(dialog, which);
        positiveClicked = false;
    }

    @Override public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        // Without access to the minute picker, snap the minute down to a multiple of the step
        if (minutePicker == null) {
            // Example with step 15: minute 40 becomes 30. The change calls back here with an
            // aligned minute, so the snapping stops.
            int adjustedMinute = (minute / minuteStep) * minuteStep;
            if (minute != adjustedMinute) {
                view.setCurrentMinute(minute);
                view.setCurrentMinute(adjustedMinute);
            }
        }
    }

    public MinuteStepTimePickerDialog(Context context, OnTimeSetListener callBack,
                                      int hourOfDay, int minute, int minuteStep, boolean is24HourView) {
        super(context, new TimeSetRelay(), hourOfDay, minute, is24HourView);
        // The relay built for the super call stored itself in its static field, which is read
        // right away to hand it this dialog.
        TimeSetRelay.instance.owner = this;
        this.timeSetListener = callBack;
        this.minuteStep = minuteStep;
    }

    protected void dispatchTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (timeSetListener != null && positiveClicked) {
            // The minute picker reports a step index; otherwise round down to the step
            if (minutePicker != null)
                minute *= minuteStep;
            else
                minute = (minute / minuteStep) * minuteStep;
            // Example: step index 3 with step 15 gives 45, and the modulo keeps the result within
            // 0..59.
            minute = minute % 60;
            timeSetListener.onTimeSet(view, hourOfDay, minute);
        }
    }

    /**
     * Ignores every title passed in, so no title is set through this method.
     */
    @Override public void setTitle(CharSequence title) { }

    // Forwards the time set callback to the dialog, which can't pass itself to the super constructor
    private static class TimeSetRelay implements OnTimeSetListener {
        public static TimeSetRelay instance;
        public MinuteStepTimePickerDialog owner;
        public TimeSetRelay() {
            instance = this;
        }
        @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (owner != null)
                owner.dispatchTimeSet(view, hourOfDay, minute);
        }
    }
}
