/*
 * A screen that shows one car profile's make, model, year, battery, ranges and charging rate as
 * hints in edit fields. launch() passes the charger id and car id as extras; onCreate resolves the
 * charger, findCar searches the current user's cars for that id, and populateFields fills each
 * hint with a formatted value and its unit. Ranges go through the context's unit system, and the
 * highway and city ranges fall back to a no-info text when the model lacks them. A missing car
 * ends the activity with a toast before any field is touched.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.renlario.juicebox.model.CarProfile;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.util.DurationFormatter;
import com.renlario.juicebox.util.UnitSystem;

public class FullyCarDetailsActivity extends BaseActivity {
  private Charger box;
  private String carId;
  private CarProfile car;

  private EditText makeField;
  private EditText modelField;
  private EditText yearField;
  private EditText batteryCapacityField;
  private EditText combinedRangeField;
  private EditText highwayRangeField;
  private EditText cityRangeField;
  private EditText chargingRateField;

  /**
   * The extra keys must match those read in onCreate.
   */
  public static void launch(Activity activity, String boxId, String carId) {
    Intent intent = new Intent(activity, FullyCarDetailsActivity.class);
    intent.putExtra("box.id", boxId);
    intent.putExtra("car_id", carId);
    activity.startActivity(intent);
  }
  /**
   * The first profile with the same id wins; carId must be non-null for equals.
   */
  private void findCar() {
    for (CarProfile p : box.getCurrentUser().getCars()) {
      if (carId.equals(p.getCarId())) {
        car = p;
        break;
      }
    }
    // finish() does not stop onCreate, which is why onCreate checks car again.
    if (car == null) {
      Toast.makeText(this, getString(R.string.cant_find_car_alert),
          Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  private void populateFields() {
    String carTitle = car.getDescription();
    getActionBar().setTitle(carTitle);
    makeField = (EditText) findViewById(R.id.make_field);
    // Values are set as hints, so fields look empty with grey text and typing hides them.
    makeField.setHint(car.getMake());

    modelField = (EditText) findViewById(R.id.model_field);
    modelField.setHint(car.getModel());

    yearField = (EditText) findViewById(R.id.year_field);
    yearField.setHint(car.getYear().toString());

    batteryCapacityField = (EditText) findViewById(R.id.battary_capacity_field);
    // The battery size is in kWh, formatted with the shared decimal format plus the capacity unit.
    batteryCapacityField.setHint(
        DurationFormatter.decimalFormat.format(
            car.getBatterySizeKwh()) + " " + getCapacityMetric());

    combinedRangeField =
        (EditText) findViewById(R.id.combined_driving_range_field);
    // The range is stored in metres and converted to the user's display unit, e.g. miles or
    // kilometres.
    combinedRangeField.setHint(
        UnitSystem.forContext(getApplicationContext()).toDisplayDistance(
            car.getBatteryRangeM()) + " " + getRangeMetric());

    highwayRangeField =
        (EditText) findViewById(R.id.highway_driving_range_field);
    if (car.getModelInfo().getRangeHighwayM() != null) {
      highwayRangeField.setHint(
          UnitSystem.forContext(getApplicationContext()).toDisplayDistance(
              car.getModelInfo().getRangeHighwayM())
              + " " + getRangeMetric());
    } else {
      highwayRangeField.setHint(R.string.full_car_details_no_info);
    }

    cityRangeField =
        (EditText) findViewById(R.id.city_driving_range_field);
    if (car.getModelInfo().getRangeCityM() != null) {
      cityRangeField.setHint(
          UnitSystem.forContext(getApplicationContext()).toDisplayDistance(
              car.getModelInfo().getRangeCityM())
              + " " + getRangeMetric());
    } else {
      // Hint: not all cars can give us City and Highway ranges separately.
      cityRangeField.setHint(R.string.full_car_details_no_info);
    }

    chargingRateField =
        (EditText) findViewById(R.id.charging_rate_field);
    chargingRateField.setHint(
        DurationFormatter.decimalFormat.format(
            car.getChargingRateKw()) + " " + getChargingRateMetric());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must exist before populateFields looks up the fields.
    setContentView(R.layout.activity_car_full_details);

    String boxId = getIntent().getStringExtra("box.id");
    carId = getIntent().getStringExtra("car_id");
    box = JuiceBoxApp.getBoxes().getBoxById(boxId);
    findCar();
    // Skipping populateFields avoids dereferencing a null car while the activity is finishing.
    if (car == null) {
      return;
    }

    populateFields();
    getActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The action bar's up arrow just closes this screen.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
