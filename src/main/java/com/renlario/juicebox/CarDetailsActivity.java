/*
 * Shows a car's stored profile as hints in editable fields; the car is found through the current
 * user of the box named by the "box.id" and "car_id" extras. onCreate looks up the box, finds the
 * car, fills the views and then registers as a state listener. onUpdate repeats the lookup and the
 * fill with the updated box, and onDestroy removes the listener. The edit menu item hands off to
 * AddCarActivity, the arrow icon opens the full details screen, and the other state callbacks do
 * nothing.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.CarProfile;
import com.renlario.juicebox.model.ChargeSchedule;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.JuiceBoxDevice;
import com.renlario.juicebox.util.DurationFormatter;
import com.renlario.juicebox.util.UnitSystem;
import com.renlario.ui.AlertDialogs;
import com.renlario.ui.ThemedDialogBuilder;

/**
 * Activity used to override car details like capacity and range
 */
public class CarDetailsActivity extends EfficiencyEditActivity implements Charger.StateListener
{
    private String carId;
    private CarProfile car;
    private EditText baseModelField;
    private EditText vinNumberField;
    private EditText batteryCapacityField;
    private EditText drivingRangeField;
    private EditText chargingRateField;
    private ImageView fullDetailsButton;

    private void loadCar()
    {
        // With no current user or no car list, the car keeps its current value, so a first load
        // leaves it null and populateFields shows the not-found dialog.
        if (box.getCurrentUser() == null
                || box.getCurrentUser().getCars() == null)
        {
            return;
        }

        // Search car by id
        for (final CarProfile checkedCar : box.getCurrentUser().getCars())
        {
            // The first car whose ID matches is used.
            if (carId.equals(checkedCar.getCarId()))
            {
                this.car = checkedCar;
                break;
            }
        }

        // When no car has been found, a toast is shown and the activity finishes.
        if (car == null)
        {
            Toast.makeText(this, getString(R.string.cant_find_car_alert), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void populateFields()
    {
        // Without a car, a dialog is shown instead of the fields.
        if (car == null)
        {
            showCarNotFound();
            return;
        }
        final String modelName = car.getDescription();
        getActionBar().setTitle(modelName);

        baseModelField = (EditText) findViewById(R.id.base_model_field);
        baseModelField.setHint(modelName);


        vinNumberField = (EditText) findViewById(R.id.vin_number_field);
        vinNumberField.setHint(car.getVin());

        batteryCapacityField = (EditText) findViewById(R.id.battary_capacity_field);
        // Each hint shows the stored value followed by its unit label from BaseActivity.
        batteryCapacityField.setHint(DurationFormatter.decimalFormat.format(car.getBatterySizeKwh()) + " " + getCapacityMetric());

        drivingRangeField = (EditText) findViewById(R.id.driving_range_field);
        // The range is stored in meters and converted to the distance unit set for the device.
        drivingRangeField.setHint(UnitSystem.forContext(getApplicationContext()).toDisplayDistance(car.getBatteryRangeM()) + " " + getRangeMetric());

        chargingRateField = (EditText) findViewById(R.id.charging_rate_field);
        chargingRateField.setHint(DurationFormatter.decimalFormat.format(car.getChargingRateKw()) + " " + getChargingRateMetric());

        fullDetailsButton = (ImageView) findViewById(R.id.full_car_details);
        fullDetailsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FullyCarDetailsActivity.launch(CarDetailsActivity.this, box.getId(), carId);
            }
        });

        // Efficiency
        efficiencyField = (EditText) this.findViewById(R.id.et_efficiency_value);

        updateHint();

        this.findViewById(R.id.img_efficiency_help).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialogs.newAlertDialog(view.getContext(),
                                            R.string.help_efficiency_title,
                                            R.string.help_efficiency_text).show();
            }
        });


    }

    /**
     * Tells the user that the car can't be found. Finishes the activity when the dialog is confirmed.
     */
    private void showCarNotFound()
    {

        AlertDialog.Builder builder = new ThemedDialogBuilder(this);

        builder.setTitle(R.string.app_name);
        // Cancelling with Back closes only the dialog; the OK button also finishes the activity.
        builder.setMessage(R.string.cant_find_car_alert)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i)
                    {
                        CarDetailsActivity.this.finish();
                    }
                });

        AlertDialog alert = builder.create();

        try
        {
            // An exception from showing the dialog is caught and printed, not thrown.
            alert.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_details);
        final String boxId = getIntent().getStringExtra("box.id");
        this.carId = getIntent().getStringExtra("car_id");
        // The box comes from the application's shared manager, using the ID passed by launch.
        this.box = JuiceBoxApp.getBoxes().getBoxById(boxId);

        loadCar();
        populateFields();

        // Registered after the first fill, so onUpdate can refill the fields when the box changes.
        box.addListener(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered here, so box updates no longer reach a finished activity.
        box.removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.car_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_edit:
                // The edit action opens AddCarActivity for this box and car.
                AddCarActivity.startForExistingCar(this, box.getId(), carId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the same extra keys that onCreate reads.
     */
    public static void launch(final Activity sender,
                              final String boxId,
                              final String carId)
    {
        final Intent intent = new Intent(sender, CarDetailsActivity.class);
        intent.putExtra("box.id", boxId);
        intent.putExtra("car_id", carId);
        sender.startActivity(intent);
    }

    @Override
    public void onConnected(Charger box)
    {

    }

    @Override
    public void onDisconnected(Charger box)
    {

    }

    @Override
    public void onStateUpdated(Charger box, BoxStatus status)
    {

    }

    @Override
    public void onFlagsChanged(final JuiceBoxDevice box, final int value)
    {
    }

    @Override
    public void onStatus(Charger box, Charger.ConnectionState connectionState)
    {

    }

    @Override
    public void onResponse(Charger box, ChargeSchedule chargeSchedule)
    {

    }

    @Override
    public void onUpdate(Charger box, Device device)
    {
        // Replaces the stored box with the updated one before the car is looked up again.
        this.box = box;
        loadCar();
        populateFields();
    }

    @Override
    public void onFailure(Charger box, Exception e)
    {

    }
}
