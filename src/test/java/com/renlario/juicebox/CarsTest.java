package com.renlario.juicebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.CarProfile;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.ModelInfo;
import com.renlario.juicebox.scanner_vin.VinScannerActivity;
import com.renlario.juicebox.scanner_vin.VinScannerFragment;
import com.renlario.juicebox.util.CarChooserDialog;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** The car screens against the cloud stand-in: choose a model, add, edit, remove, scan a VIN, garages. */
public class CarsTest extends CoreTestBase {
    private CloudServer cloud;

    @Before
    public void signIn() throws Exception {
        cloud = CloudServer.start(0);
        // The three numbers after the year match seedCar's range_m, battery_size_wh and
        // charging_rate_w. For leaf-2019, 62000 Wh later shows as "62.00".
        cloud.addCarModel("leaf-2018", "Nissan", "Leaf", 2018, 243000, 40000, 6600);
        cloud.addCarModel("leaf-2019", "Nissan", "Leaf", 2019, 363000, 62000, 6600);
        cloud.addCarModel("bolt-2020", "Chevrolet", "Bolt EV", 2020, 417000, 66000, 7200);
        cloud.addUnit("acct", "4242", "Garage");
        cloud.addUnit("acct", "4343", "Barn");
        logIn(cloud, "acct");
        // The callbacks are empty because the wait below checks the model directly.
        JuiceBoxApp.getBoxes().fetchBoxes(new BoxManager.FetchListener() {
            public void onError(String errorMessage) { }
            public void onBoxesFetched(List<Charger> boxes) { }
        });
        CoreTestBase.waitFor(() -> box("4242") != null && box("4242").getCurrentUser() != null
                && box("4343") != null && box("4343").getCurrentUser() != null);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static Charger box(String id) {
        return JuiceBoxApp.getBoxes().getBoxById(id);
    }

    /**
     * Returns null until the unit's info carries a car list. seedCar and waitForCars both allow
     * for that.
     */
    private static List<CarProfile> cars(String id) {
        return box(id).getCurrentUser().getCars();
    }

    /**
     * Waits until the list is present and holds exactly count cars.
     */
    private static void waitForCars(String id, int count) throws InterruptedException {
        CoreTestBase.waitFor(() -> cars(id) != null && cars(id).size() == count);
    }

    /** A car of a catalog model on the unit, sent the way AddCarActivity sends one. */
    private static CarProfile seedCar(String id, String description) throws Exception {
        // The city and highway ranges are 1.1 and 0.9 times range_m (267300 and 218700 from
        // 243000).
        ModelInfo car = new ModelInfo(new JSONObject().put("model_id", "leaf-2018").put("description", description)
                .put("range_m", 243000).put("range_city_m", 267300).put("range_highway_m", 218700)
                .put("battery_size_wh", 40000).put("charging_rate_w", 6600));
        // The new car is expected to be appended, so it is read at the old size as its index.
        int before = cars(id) == null ? 0 : cars(id).size();
        box(id).sendCommand(car, null);
        waitForCars(id, before + 1);
        return cars(id).get(before);
    }

    /**
     * The intent's target class is asserted first, then the activity is built and run through
     * setup.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * carId may be null, as it is for the list screen.
     */
    private static <T extends Activity> T open(Class<T> type, String boxId, String carId) {
        return Robolectric.buildActivity(type, new Intent().putExtra("box.id", boxId).putExtra("car_id", carId))
                .setup().get();
    }

    /**
     * Each row is built fresh through getView with no recycled view. Clicks on it still run the
     * row's listeners. An AssertionError is raised if no row's car_description matches the text.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.car_description);
            if (label != null && text.equals(label.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Detail screens show their values as hints, so hint selects which one to read. A null hint
     * becomes the string "null".
     */
    private static String field(Activity a, int id, boolean hint) {
        EditText field = a.findViewById(id);
        return String.valueOf(hint ? field.getHint() : field.getText());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Brand, model, year from the catalog that get_car_models sends. */
    private static void chooseLeaf2019(ChooseCarActivity chooser) throws InterruptedException {
        ListView list = chooser.findViewById(R.id.car_listview);
        // The list opens with the two brands. Choosing Nissan leaves only Leaf, and choosing Leaf
        // lists its two years, which is the count of 2 checked below.
        CoreTestBase.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        row(list, "Nissan").performClick();
        row(list, "Leaf").performClick();
        assertEquals(2, list.getAdapter().getCount());
        row(list, "2019").performClick();
    }

    /**
     * The chooser is walked through only to reach the step, and AddCarActivity is then started
     * from the caller with leaf-2019 directly.
     */
    private AddCarActivity newCarScreen() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseCarActivity.startForResult(caller, "4242");
        chooseLeaf2019(next(caller, ChooseCarActivity.class));
        AddCarActivity.startForNewCar(caller, "4242", "leaf-2019");
        return next(caller, AddCarActivity.class);
    }

    @Test
    public void addCarFromTheListThroughTheModelChoice() throws Exception {
        CarsListActivity list = open(CarsListActivity.class, "4242", null);
        // tap_plus is visible while the unit has no cars.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tap_plus).getVisibility());
        shadowOf(list).clickMenuItem(R.id.action_box_add_car);

        ChooseCarActivity chooser = next(list, ChooseCarActivity.class);
        chooseLeaf2019(chooser);
        AddCarActivity add = next(chooser, AddCarActivity.class);
        assertEquals("Nissan Leaf 2019", field(add, R.id.base_model_field, false));
        // The capacity hint comes from the model's 62000 Wh: 62000 / 1000 = "62.00".
        assertEquals("62.00", field(add, R.id.battary_capacity_field, true));
        type(add, R.id.description_field, "Family car");
        add.findViewById(R.id.save_vehicle).performClick();
        assertTrue(add.isFinishing());
        // The chooser opened AddCarActivity for a result, which is delivered here by hand. Only
        // after receiving it does the chooser finish.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), null);
        assertTrue(chooser.isFinishing());

        waitForCars("4242", 1);
        assertEquals("Family car", cars("4242").get(0).getDescription());
        assertEquals(Integer.valueOf(62000), cars("4242").get(0).getBatterySizeWh());
        // the open list follows the unit's info: one car and the garage footer
        ListView listView = list.findViewById(R.id.car_listview);
        // Two rows means one car plus the garage footer.
        CoreTestBase.waitFor(() -> listView.getAdapter().getCount() == 2);
        row(listView, "Family car");
        assertEquals(View.INVISIBLE, list.findViewById(R.id.tap_plus).getVisibility());
    }

    @Test
    public void chooseModelForResultGivesItsId() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseCarActivity.startForResult(caller, "4242");
        ChooseCarActivity chooser = next(caller, ChooseCarActivity.class);
        chooseLeaf2019(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chooser returns the catalog key under "result_model_key".
        assertEquals("leaf-2019", shadowOf(chooser).getResultIntent().getStringExtra("result_model_key"));

        // from the next start on, the catalog is cached while its version is the one the server states
        app().initManager();
        // After a restart, the catalog version is stored in default preferences. Once it is set,
        // the second choice is served from the cache, so get_car_models is logged only once
        // overall.
        CoreTestBase.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app())
                .getString("actual_db_version", "").isEmpty());
        ChooseCarActivity.startForResult(caller, "4242");
        chooseLeaf2019(next(caller, ChooseCarActivity.class));
        assertEquals(1, Collections.frequency(cloud.log, "get_car_models"));
    }

    @Test
    public void editCarFromItsDetails() throws Exception {
        CarProfile car = seedCar("4242", "Old car");
        CarDetailsActivity details = open(CarDetailsActivity.class, "4242", car.getCarId());
        assertEquals("Old car", field(details, R.id.base_model_field, true));
        // The seeded 40000 Wh appears as "40.00 kWh". The description is shown in
        // base_model_field's hint.
        assertEquals("40.00 kWh", field(details, R.id.battary_capacity_field, true));
        details.findViewById(R.id.full_car_details).performClick();
        FullyCarDetailsActivity full = next(details, FullyCarDetailsActivity.class);
        assertEquals("Nissan", field(full, R.id.make_field, true));
        assertEquals("2018", field(full, R.id.year_field, true));

        shadowOf(details).clickMenuItem(R.id.action_edit);
        AddCarActivity edit = next(details, AddCarActivity.class);
        // Typing 55.5 kWh is stored as 55500 Wh, while the car's id and description stay the same.
        type(edit, R.id.battary_capacity_field, "55.5");
        edit.findViewById(R.id.save_vehicle).performClick();

        CoreTestBase.waitFor(() -> cars("4242").get(0).getBatterySizeWh() == 55500);
        assertEquals(car.getCarId(), cars("4242").get(0).getCarId());
        assertEquals("Old car", cars("4242").get(0).getDescription());
        // the details screen follows the update
        CoreTestBase.waitFor(() -> field(details, R.id.battary_capacity_field, true).equals("55.50 kWh"));
    }

    @Test
    public void removeCarAfterConfirmation() throws Exception {
        seedCar("4242", "Old car");
        CarsListActivity list = open(CarsListActivity.class, "4242", null);
        ListView cars = list.findViewById(R.id.car_listview);
        // The remove button sits on the row. Nothing is sent until the dialog's positive button is
        // pressed.
        row(cars, "Old car").findViewById(R.id.remove_car).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForCars("4242", 0);
        assertTrue(cloud.log.contains("delete_car"));
    }

    @Test
    public void scannedVinFillsTheField() throws Exception {
        AddCarActivity add = newCarScreen();
        add.findViewById(R.id.scan_vin_view).performClick();
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        VinScannerActivity scanner = Robolectric.buildActivity(VinScannerActivity.class, scan).setup().get();
        VinScannerFragment fragment = (VinScannerFragment) scanner.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout);

        // the camera's part: a decoded barcode; the VIN is taken out of the text around it
        fragment.handleResult(new Result("VIN:1N4AZ1CP8KC301234", null, null, BarcodeFormat.CODE_39));
        assertTrue(scanner.isFinishing());
        // The scanner's result is forwarded by hand into AddCarActivity.
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("1N4AZ1CP8KC301234", field(add, R.id.vin_number_field, false));
    }

    @Test
    public void invalidFieldsAreRefused() throws Exception {
        AddCarActivity add = newCarScreen();
        // Each field is cleared before the next bad value is typed, so each click tests one
        // invalid field. ShadowToast.reset makes sure the checked toast comes from that click.
        type(add, R.id.battary_capacity_field, "0");
        add.findViewById(R.id.save_vehicle).performClick();
        assertEquals(text(R.string.add_car_invalid_field_value_alert), ShadowToast.getTextOfLatestToast());
        type(add, R.id.battary_capacity_field, "");
        type(add, R.id.vin_number_field, "NOT-A-VIN");
        ShadowToast.reset();
        add.findViewById(R.id.save_vehicle).performClick();
        assertEquals(text(R.string.add_car_invalid_field_value_alert), ShadowToast.getTextOfLatestToast());
        type(add, R.id.vin_number_field, "");
        type(add, R.id.et_efficiency_value, ".");
        ShadowToast.reset();
        add.findViewById(R.id.save_vehicle).performClick();
        assertEquals(text(R.string.add_car_invalid_field_value_alert), ShadowToast.getTextOfLatestToast());
        // After three refusals the screen is still open and no add_car reached the server.
        assertFalse(add.isFinishing());
        assertFalse(cloud.log.contains("add_car"));
    }

    @Test
    public void garageFromTheListAndCarChoice() throws Exception {
        seedCar("4343", "Barn car");
        // A unit whose info has not been fetched is also present when the garage choice is shown.
        JuiceBoxApp.getBoxes().createBoxWithDetails("4444", null, "Shed"); // stored, its info not fetched yet
        CarsListActivity list = open(CarsListActivity.class, "4242", null);
        ListView cars = list.findViewById(R.id.car_listview);
        // 4242 has no cars, so adapter position 0 is the garage button.
        View garageButton = cars.getAdapter().getView(0, null, cars);
        assertEquals(View.VISIBLE, garageButton.getVisibility());
        garageButton.performClick();
        // The first item is expected to be unit 4343's garage, since the Barn car then appears on
        // 4242.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // the unit now shares the other unit's garage and its cars
        waitForCars("4242", 1);
        assertEquals("Barn car", cars("4242").get(0).getDescription());

        new CarChooserDialog(list, box("4242"), box("4242").getCurrentUser()).showDialog();
        // Item 0 is the unit's only car, and it becomes the selected car.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String carId = cars("4242").get(0).getCarId();
        CoreTestBase.waitFor(() -> carId.equals(box("4242").getCurrentUser().getSelectedCarId()));

        // the entry after the cars clears the choice; the charge target falls back to the default model
        int overrides = Collections.frequency(cloud.log, "set_override");
        new CarChooserDialog(list, box("4242"), box("4242").getCurrentUser()).showDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        CoreTestBase.waitFor(() -> Collections.frequency(cloud.log, "set_override") > overrides);
        assertEquals(null, box("4242").getState().carId);
        assertFalse(cloud.unit("4242").info.has("selected_car"));
    }
}
