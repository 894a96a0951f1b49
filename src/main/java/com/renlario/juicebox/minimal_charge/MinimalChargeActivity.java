/*
 * Screen for editing a device's minimal charge. It refuses to open without a box and current user.
 * It binds a checkbox that shows or hides the input, and a text watcher that keeps the entered
 * value at or below the selected car's rate and shows percentage and range. On save, parseInput
 * builds a copy of the device from the checkbox and input, and validateInput posts an analytics
 * event and sends it through the box. Leaving with unsaved changes asks first.
 */
package com.renlario.juicebox.minimal_charge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.EditingActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.minCharge.MinChargeOffEvent;
import com.renlario.juicebox.analytics.minCharge.MinChargeOnEvent;
import com.renlario.juicebox.analytics.minCharge.MinChargeUpdateEvent;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.util.UnitSystem;
import com.renlario.ui.AlertDialogs;

public class MinimalChargeActivity extends EditingActivity<Device> {

    /**
     * Minimal charge when the item was bound; the baseline both for unsaved-change checks and for
     * choosing the analytics event.
     */
    private Double minCharge;
    /**
     * Selected car rate: the upper limit for input and the denominator of the percentage.
     */
    private double maxCharge;

    private LinearLayout minChargeLayout;
    private CheckBox minChargeSwitch;
    private EditText minChargeInput;
    private TextView chargeInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_min_charge);
        // Without a box or current user there is nothing to edit, so the screen closes after a
        // short toast.
        if (box == null || box.getCurrentUser() == null) {
            Toast.makeText(this, R.string.cant_load_box_info_alert, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setupActionBar();
            // Views are bound before the item is set, so the view fields are assigned before the
            // binding code reads them.
            bindViews();
            setItem(box.getCurrentUser());
        }
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.title_activity_minimal_charge));
    }

    private void bindViews() {
        minChargeSwitch = (CheckBox) findViewById(R.id.switch_min_charge);
        minChargeLayout = (LinearLayout) findViewById(R.id.ll_set_minimal_charge);
        minChargeInput = (EditText) findViewById(R.id.et_min_charge_value);
        chargeInfoView = (TextView) findViewById(R.id.tv_charge_info);
        minChargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking shows the input layout; unchecking only hides it and leaves the entered
                // text as is.
                if (isChecked) {
                    showMinChargeLayout();
                } else {
                    hideMinChargeLayout();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed so it gets the same unsaved-changes prompt.
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            finishWithBoxId();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_save);
        menuItem.setVisible(false);

        // Hides the save action; returning false tells Android not to show the menu.
        return false;
    }

    private void finishWithBoxId() {
        // Save runs the inherited save, cancel just closes the dialog, and leave finishes with
        // RESULT_CANCELED.
        AlertDialogs.newBuilder(this).setTitle(
                R.string.dialog_unsaved_changes_text).setPositiveButton(
                R.string.save_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveEdit();
                    }
                }).setNegativeButton(android.R.string.cancel, null).setNeutralButton(
                R.string.leave_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }).show();
    }


    @Override
    protected void onItemBound(Device item) {
        if (box.getCurrentUser() == null) {
            return;
        }
        // Example: a rate of 40 and a stored minimum of 10 checks the switch and shows the layout,
        // fills the input with "10.0" and shows the 25 % info line.
        maxCharge = box.getCurrentUser().getSelectedCarRate();
        minCharge = item.getMinimalCharge();
        if (minCharge != 0) {
            showMinChargeLayout();
        } else {
            hideMinChargeLayout();
        }
        if ((minChargeInput == null)||(chargeInfoView == null)) {
            return;
        }
        minChargeInput.setText(String.valueOf(minCharge));
        if (minCharge != 0) {
            chargeInfoView.setText(formatChargeInfo(minCharge));
        }
        minChargeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text leaves the info line as it was. Text that fails to parse, such as
                // ".", keeps enteredVal at 0 and hides the info line.
                if (!s.toString().isEmpty()) {
                    double enteredVal = 0;
                    try {
                        enteredVal = Double.parseDouble(s.toString());
                    } catch (NumberFormatException nfe) {
                    }
                    if (enteredVal != 0) {
                        chargeInfoView.setVisibility(View.VISIBLE);
                        // Values above the maximum are clamped to it
                        if (enteredVal > maxCharge) {
                            // Rewriting the text calls this listener again with the maximum
                            // itself, which is not above the maximum, so the nested call ends
                            // there.
                            minChargeInput.setText(String.valueOf(maxCharge));
                            chargeInfoView.setText(formatChargeInfo(maxCharge));
                        } else {
                            chargeInfoView.setText(formatChargeInfo(enteredVal));
                        }
                    } else {
                        chargeInfoView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private String formatChargeInfo(double minChargeValue) {
        // Percentage is truncated to an int, so 7 out of a rate of 40 gives 17 rather than 17.5.
        // Range is the value times the selected car's ratio, converted to the display unit.
        int percentage = (int) ((minChargeValue / maxCharge) * 100);
        double range = minChargeValue * box.getCurrentUser().getSelectedCarRatio();
        String stringRange = String.valueOf(UnitSystem.forContext(getApplicationContext())
            .toDisplayDistance(range));
        String measurement = UnitSystem.forContext(getApplicationContext()).getShortDistanceUnit();
        String toShow = box.getCurrentUser().getSelectedCarName() + " " + getString(
            R.string.appr_charging_by_text) + " " + percentage + " %." + getString(
            R.string.range_text) + " " + stringRange + " " + measurement;
        return toShow;
    }

    @Override
    protected Device parseInput() {
        // Works on a copy of the bound device. When the switch is checked but the input is
        // missing, the copy keeps its minimal charge.
        Device item = new Device(this.item);
        if ((minChargeSwitch != null) && minChargeSwitch.isChecked()) {
            if (minChargeInput != null) {
                item.setMinimalCharge(parseMinCharge());
            }
        } else {
            item.minimalCharge = 0;
        }
        return item;
    }

    /**
     * Any parse failure, including empty text, yields 0.
     */
    private Double parseMinCharge() {
        double result = 0;
        try {
            result = Double.parseDouble(minChargeInput.getText().toString());
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    private boolean hasUnsavedChanges() {
        // True when the input differs from the bound value, or when a nonzero bound value has its
        // switch turned off. Example: bound 16.0 with input "16" parses to 16.0 and is equal, so
        // only an unchecked switch counts as a change.
        return !minCharge.equals(parseMinCharge()) || minCharge != 0 && !minChargeSwitch.isChecked();
    }


    @Override
    protected boolean validateInput(Device entity) {
        // On is posted only when the previous value was 0. Otherwise the int part decides: a new
        // value of 0.5 after 10 truncates to 0 and posts Off, while 12 posts Update with 12.
        if (minCharge == 0 && entity.getMinimalCharge() != 0) {
            EventBus.getInstance().post(new MinChargeOnEvent(entity.getMinimalCharge().intValue()));
        } else if (entity.minimalCharge.intValue() == 0) {
            EventBus.getInstance().post(new MinChargeOffEvent());
        } else {
            EventBus.getInstance().post(new MinChargeUpdateEvent(entity.getMinimalCharge().intValue()));
        }
        // The entity is sent through the box without waiting for the answer, so the method always
        // reports success.
        box.setInfo(entity);
        return true;
    }

    private void showMinChargeLayout() {
        // When the switch was unchecked, checking it fires the listener, which calls back here.
        // The switch is then already checked, so the nested call does not fire it again.
        minChargeSwitch.setChecked(true);
        minChargeLayout.setVisibility(View.VISIBLE);

    }

    private void hideMinChargeLayout() {
        // Only hides the layout; the switch state is left unchanged.
        minChargeLayout.setVisibility(View.GONE);
    }

    /**
     * Passes the box id under "box.id" and starts for a result with the caller's request code.
     */
    public static void launch(Activity activity, String id, int code) {
        Intent startIntent = new Intent(activity, MinimalChargeActivity.class);
        startIntent.putExtra("box.id", id);
        activity.startActivityForResult(startIntent, code);
    }

}
