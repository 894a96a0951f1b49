/*
 * Screen for adding a new car to a box or editing an existing one, opened through startForNewCar
 * or startForExistingCar, which mark the mode by leaving car_id or car_model_id empty. onCreate
 * finds the box and loads the car. For a new car it reads the model from the car_models JSON in
 * shared preferences; for an edit it finds the profile among the current user's cars. bindViews
 * then fills the form, with the car's values as hints. saveCar checks the VIN and efficiency,
 * builds a ModelInfo from typed text or hints, sends it to the box and finishes with RESULT_OK. A
 * different base model or a scanned VIN comes back through onActivityResult.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.phases.PhaseEvent;
import com.renlario.juicebox.model.CarProfile;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.ModelInfo;
import com.renlario.juicebox.scanner_vin.VinScannerActivity;
import com.renlario.juicebox.util.DurationFormatter;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.juicebox.util.UnitSystem;
import com.renlario.juicebox.util.VinValidator;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.ThemedDialogBuilder;

import org.json.JSONObject;

public class AddCarActivity extends EfficiencyEditActivity {
    private String modelId;
    /**
     * True when car_id is non-empty; every branch between a new and an existing car reads this
     * flag.
     */
    private Boolean isEditing;
    /**
     * Model whose id matched in loadCarModels; it stays null if no entry matches.
     */
    private ModelInfo carModel;
    /**
     * Profile that seeds the form; bindViews and saveCar both read it, so it must be set before
     * either runs.
     */
    private CarProfile car;
    private String carId;
    private EditText batteryField;
    private EditText chargingRateField;
    private EditText rangeField;
    private EditText vinField;
    private EditText descriptionField;
    private RadioGroup phaseGroup;

    private void saveCar() {
        // The VIN is checked first, so an invalid one stops the save before the device or the car
        // is touched.
        if (!VinValidator.getInstance().isValid(this.vinField.getText().toString())) {
            reportInvalidField(this.vinField);
            return;
        }
        // Efficiency is applied only when a user is loaded and the field is not empty. It is
        // stored as a fraction, so 85 becomes 0.85, and 0 leaves the stored value as it was.
        if (this.box.getCurrentUser() != null && this.efficiencyField != null && !this.efficiencyField.getText().toString().isEmpty()) {
            double d;
            try {
                d = Double.parseDouble(this.efficiencyField.getText().toString());
            } catch (NumberFormatException e) {
                reportInvalidField(this.efficiencyField);
                return;
            }
            if (d != 0.0d) {
                Device device = this.box.getCurrentUser();
                device.efficiency = d / 100.0d;
                // setInfo runs before the car fields are parsed below, so the efficiency stays
                // applied even when buildCarModel then rejects a field.
                this.box.setInfo(device);
            }
        }
        ModelInfo newModel;
        try {
            newModel = buildCarModel();
        } catch (Exception e) {
            // the invalid field has already been reported to the user
            return;
        }
        // A new car is sent with a callback that only reports a failure. An edit first takes the
        // existing car id and is sent with no callback. In both cases the screen finishes without
        // waiting for the result.
        if (!this.isEditing.booleanValue()) {
            this.box.sendCommand(newModel, new TaskResult.ResultCallback<Boolean>() {
                @Override
                public void onComplete(TaskResult<Boolean> taskResult) {
                    if (taskResult.getException() != null) {
                        Toast.makeText(JuiceBoxApp.getInstance(), AddCarActivity.this.getString(R.string.add_car_cant_add_alert) + taskResult.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            newModel.setCarId(this.car.getCarId());
            this.box.runCommandAsync(newModel, null);
        }
        // A phase event is posted only when the phase setting differs from the profile the form
        // started with.
        if (newModel.getThreePhaseInput() != this.car.getThreePhaseInput()) {
            if (newModel.getThreePhaseInput()) {
                EventBus.getInstance().post(new PhaseEvent("Car_three_phase"));
            } else {
                EventBus.getInstance().post(new PhaseEvent("Car_one_phase"));
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Each numeric field falls back to its hint, which bindViews set to the car's current value,
     * and the above-zero check applies only to typed text. When parsing or the check fails, that
     * field is reported and the exception is rethrown, so saveCar returns without sending
     * anything.
     */
    private ModelInfo buildCarModel() throws Exception {
        ModelInfo modelInfo = new ModelInfo();
        modelInfo.setModelId(this.modelId);
        if (hasText(this.descriptionField)) {
            modelInfo.setDescription(this.descriptionField.getText().toString());
        } else {
            // An empty description keeps the hint, which is the car's current description.
            modelInfo.setDescription(this.descriptionField.getHint().toString());
        }
        // An empty VIN field leaves the VIN unset on the new model.
        if (hasText(this.vinField)) {
            modelInfo.setVin(this.vinField.getText().toString());
        }
        try {
            Double capacity;
            if (hasText(this.batteryField)) {
                capacity = Double.valueOf(this.batteryField.getText().toString());
            } else {
                capacity = Double.valueOf(this.batteryField.getHint().toString());
            }
            if (hasText(this.batteryField)) {
                if (capacity.doubleValue() <= 0.0d) {
                    throw new Exception();
                }
            }
            // Kilowatt-hours become watt-hours, truncated: 75.5 gives 75500.
            modelInfo.setBatterySizeWh((int) (capacity.doubleValue() * 1000.0d));
        } catch (Exception e) {
            reportInvalidField(this.batteryField);
            throw e;
        }
        try {
            Integer range;
            if (hasText(this.rangeField)) {
                // Range must be a whole number; text such as 250.5 fails Integer.valueOf and is
                // reported as invalid.
                range = Integer.valueOf(this.rangeField.getText().toString());
            } else {
                range = Integer.valueOf(this.rangeField.getHint().toString());
            }
            if (hasText(this.rangeField)) {
                if (!(range.intValue() > 0)) {
                    throw new Exception();
                }
            }
            // Range is entered in display units, then divided by the unit system's distance factor
            // and truncated before it goes to setRangeM.
            modelInfo.setRangeM((int) (range.intValue() / UnitSystem.forContext(getApplicationContext()).getDistanceFactor()));
        } catch (Exception e) {
            reportInvalidField(this.rangeField);
            throw e;
        }
        try {
            Double rate;
            if (hasText(this.chargingRateField)) {
                rate = Double.valueOf(this.chargingRateField.getText().toString());
            } else {
                rate = Double.valueOf(this.chargingRateField.getHint().toString());
            }
            if (hasText(this.chargingRateField)) {
                if (rate.doubleValue() <= 0.0d) {
                    throw new Exception();
                }
            }
            // Kilowatts become watts, truncated: 7.2 gives 7200.
            modelInfo.setChargingRateW((int) (rate.doubleValue() * 1000.0d));
        } catch (Exception e) {
            reportInvalidField(this.chargingRateField);
            throw e;
        }
        // Anything other than the three-phase button, including no selection, counts as single
        // phase.
        if (this.phaseGroup.getCheckedRadioButtonId() == R.id.three_phase) {
            modelInfo.setThreePhaseInput(true);
        } else {
            modelInfo.setThreePhaseInput(false);
        }
        return modelInfo;
    }

    private boolean hasText(EditText editText) {
        // Null and empty text both count as no input, so callers fall back to the hint.
        return (editText.getText() == null || editText.getText().length() == 0) ? false : true;
    }

    private void reportInvalidField(EditText editText) {
        showInvalidFieldToast();
        if (editText.requestFocus()) {
            // The keyboard is forced only when the field actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * For a new car, a fresh profile wraps carModel. For an edit, the profile is looked up by id
     * among the current user's cars. If no car matches, the screen finishes, and onCreate stops
     * because car stays null.
     */
    private void initCar() {
        if (!this.isEditing.booleanValue()) {
            this.car = new CarProfile();
            this.car.setModelInfo(this.carModel);
            return;
        }
        for (CarProfile carProfile : this.box.getCurrentUser().getCars()) {
            if (this.carId.equals(carProfile.getCarId())) {
                this.car = carProfile;
                break;
            }
        }
        if (this.car == null) {
            Toast.makeText(this, R.string.cant_find_car_alert, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showInvalidFieldToast() {
        Toast.makeText(this, R.string.add_car_invalid_field_value_alert, Toast.LENGTH_SHORT).show();
    }

    private void launchVinScanner() {
        // Request code 300 is what onActivityResult matches to put the scanned VIN into the field.
        startActivityForResult(new Intent(this, VinScannerActivity.class), 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 359 with RESULT_OK brings a newly chosen model id, which loadCarModels turns into
        // carModel.
        if (requestCode == 359 && resultCode == RESULT_OK) {
            this.modelId = data.getStringExtra("result_model_key");
            loadCarModels();
            // A new car only swaps the model into its profile. An edit rebuilds the profile with
            // the same car id and puts the description into it, typed or taken from its hint,
            // together with the typed VIN.
            if (!this.isEditing.booleanValue()) {
                this.car.setModelInfo(this.carModel);
            } else {
                String description = this.descriptionField.getText().length() > 0 ? this.descriptionField.getText().toString() : this.descriptionField.getHint().length() > 0 ? this.descriptionField.getHint().toString() : null;
                String vin = this.vinField.getText().length() > 0 ? this.vinField.getText().toString() : this.vinField.getText().length() > 0 ? this.vinField.getText().toString() : null;
                this.car = new CarProfile(this.car.getCarId(), this.modelId, description, null, vin, null, null, null, this.carModel);
            }
            // bindViews runs again: it looks up every view, resets the hints and the VIN text from
            // the current profile and attaches fresh listeners.
            bindViews();
        }
        // Only the presence of data decides whether the scanned VIN replaces the field text.
        if (requestCode == 300 && data != null) {
            this.vinField.setText(data.getStringExtra("VIN_NUMBER_EXTRA_KEY"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        String boxId = getIntent().getStringExtra("box.id");
        this.modelId = getIntent().getStringExtra("car_model_id");
        this.carId = getIntent().getStringExtra("car_id");
        this.box = JuiceBoxApp.getBoxes().findBox(boxId);
        // Both start methods always put car_id, empty for a new car, so its length alone picks the
        // mode.
        if (this.carId.length() == 0) {
            this.isEditing = false;
        } else {
            this.isEditing = true;
        }
        // Only a new car loads its model here; an edited car takes modelId from its stored profile
        // once initCar has found it.
        if (!this.isEditing.booleanValue()) {
            loadCarModels();
        }
        initCar();
        // initCar has already called finish when the car was not found, so the views are never
        // bound.
        if (this.car == null) {
            return;
        }
        if (this.isEditing.booleanValue()) {
            this.modelId = this.car.getModelId();
        }
        bindViews();
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Runs on every text change and rewrites values above 100 as 100, so typing 150 leaves 100.
     * The setText fires the watcher once more, but 100 is not above 100, so it stops there.
     */
    private void capEfficiencyInput() {
        String text = this.efficiencyField.getText().toString();
        try {
            if (!text.equals("") && Double.parseDouble(text) > 100.0d) {
                this.efficiencyField.setText("100");
            }
        } catch (NumberFormatException e) {
            // Partial input such as "." is left as typed.
        }
    }

    private void loadCarModels() {
        // A missing entry yields the text null, which is not a JSON object, so parsing fails and
        // the dialog below is shown.
        String modelsJson = PreferenceManager.getDefaultSharedPreferences(this).getString("car_models", "null");
        try {
            for (ModelInfo modelInfo : ModelInfo.parseModels(new JSONObject(modelsJson))) {
                // The first model with a matching id wins; if none matches, carModel keeps its
                // previous value.
                if (modelInfo.getModelId().equals(this.modelId)) {
                    this.carModel = modelInfo;
                    return;
                }
            }
        } catch (Exception e) {
            // Confirming the error dialog cancels the whole screen.
            new ThemedDialogBuilder(this).setTitle(R.string.cant_load_models_alert).setMessage(e.getLocalizedMessage()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AddCarActivity.this.setResult(RESULT_CANCELED);
                    AddCarActivity.this.finish();
                }
            }).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow leaves without saving and reports cancellation.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Current car values go in as hints rather than text, so a field left empty keeps that value
     * when buildCarModel falls back to the hint. The method also wires the VIN help and scanner,
     * the model picker, the save button, the efficiency cap and the phase switch, and it may run
     * more than once.
     */
    private void bindViews() {
        String description = this.car.getDescription();
        getActionBar().setTitle(description);
        this.descriptionField = (EditText) findViewById(R.id.description_field);
        this.descriptionField.setHint(description);
        this.batteryField = (EditText) findViewById(R.id.battary_capacity_field);
        this.batteryField.setHint(DurationFormatter.decimalFormat.format(this.car.getBatterySizeKwh()));
        this.rangeField = (EditText) findViewById(R.id.driving_range_field);
        this.rangeField.setHint(UnitSystem.forContext(JuiceBoxApp.getInstance()).toDisplayDistance(this.car.getBatteryRangeM()).toString());
        this.vinField = (EditText) findViewById(R.id.vin_number_field);
        this.vinField.setText(this.car.getVin());
        findViewById(R.id.img_vin_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogs.newAlertDialog(view.getContext(), R.string.add_car_vehicle_identification_number_text, R.string.add_car_vin_hint).show();
            }
        });
        findViewById(R.id.scan_vin_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCarActivity.this.launchVinScanner();
            }
        });
        TextView textView = (TextView) findViewById(R.id.driving_range_header);
        textView.setText(String.format(getString(R.string.add_car_range_pattern), UnitSystem.forContext(JuiceBoxApp.getInstance()).getShortDistanceUnit()));
        this.chargingRateField = (EditText) findViewById(R.id.charging_rate_field);
        this.chargingRateField.setHint(DurationFormatter.decimalFormat.format(this.car.getChargingRateKw()));
        this.chargingRateField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or Done saves. Returning false lets the default editor action still run.
                if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        AddCarActivity.this.saveCar();
                    }
                    return false;
                }
                AddCarActivity.this.saveCar();
                return false;
            }
        });
        EditText editText = (EditText) findViewById(R.id.base_model_field);
        editText.setText(this.car.getModelInfo().getDescription());
        // Tapping the model field opens ChooseCarActivity for this box to pick another base model.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseCarActivity.startForResult(AddCarActivity.this, AddCarActivity.this.box.getId());
            }
        });
        ((Button) findViewById(R.id.save_vehicle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCarActivity.this.saveCar();
            }
        });
        this.efficiencyField = (EditText) findViewById(R.id.et_efficiency_value);
        // updateHint is inherited and runs only after efficiencyField has been assigned.
        updateHint();
        this.efficiencyField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AddCarActivity.this.capEfficiencyInput();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.phaseGroup = (RadioGroup) findViewById(R.id.input_phases_switch);
        RadioButton radioButton = (RadioButton) findViewById(R.id.three_phase);
        // Only the three-phase button is set; clearing it does not check the other button, which
        // buildCarModel treats as single phase anyway.
        if (this.car.getThreePhaseInput()) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }
    }

    /**
     * An empty car_id marks a new car; request code 360 is shared with startForExistingCar.
     */
    public static void startForNewCar(Activity sourceActivity, String deviceId, String vmkId) {
        Intent intent = new Intent(sourceActivity, AddCarActivity.class);
        intent.putExtra("box.id", deviceId);
        intent.putExtra("car_model_id", vmkId);
        intent.putExtra("car_id", "");
        sourceActivity.startActivityForResult(intent, 360);
    }

    public static void startForExistingCar(Activity sourceActivity, String deviceId, String carId) {
        Intent intent = new Intent(sourceActivity, AddCarActivity.class);
        intent.putExtra("box.id", deviceId);
        // The model id is left empty because onCreate takes it from the stored car once that car
        // is found.
        intent.putExtra("car_model_id", "");
        intent.putExtra("car_id", carId);
        sourceActivity.startActivityForResult(intent, 360);
    }
}
