/*
 * Shows the cars stored for one charger and keeps the list in step with it. The box id comes in
 * through launch as an intent extra. onCreate resolves it to a Charger, registers this activity as
 * its listener, fills the list from the current user's cars and adds a garage footer. onUpdate
 * later rebuilds the list from each Device the charger reports, and onDestroy unregisters the
 * listener. Row taps open car details, the remove icon asks before deleting through the charger,
 * and both the menu's add action and the garage selector's new-garage choice open
 * ChooseCarActivity.
 */
package com.renlario.juicebox;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.CarProfile;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.ChargeSchedule;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.JuiceBoxDevice;
import com.renlario.juicebox.util.TaskResult;
import com.renlario.ui.ThemedDialogBuilder;

import java.util.ArrayList;

public class CarsListActivity extends BaseActivity implements Charger.StateListener, GarageSelector.GarageSelectListener
{
    private CarListAdapter adapter;
    private ListView carListView;
    private TextView tapPlusHint;
    /**
     * Charger resolved in onCreate; every action on this screen reads its id or calls it, and it
     * stays null when onCreate stops at the load error.
     */
    private Charger juiceBox;
    private View garageButton;
    /**
     * Garage chargers from GarageSelector.loadGarages, refreshed by updateGarageButton and handed
     * to the selector dialog.
     */
    private ArrayList<Charger> boxes;

    private void showGarageDialog()
    {
        // Passes this activity both as the context and as the listener, so a choice comes back
        // through onGarageSelected or onNewGarage.
        new GarageSelector(this, boxes, this).showGarageDialog(this);
    }

    private void updateGarageButton()
    {
        // Reloaded on each call so the dialog gets the list as of the last create, connect or
        // update; the footer is made visible only when at least one entry comes back, and an empty
        // result leaves its visibility as it was.
        boxes = GarageSelector.loadGarages(juiceBox);
        if (boxes.size() > 0)
            garageButton.setVisibility(View.VISIBLE);
    }

    private void showLoadError()
    {
        // Not cancelable, so the only way out is OK, which finishes the activity because there is
        // no charger to show.
        ThemedDialogBuilder dialogBuilder = new ThemedDialogBuilder(this);
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.cant_load_box_info_alert)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        if (!isFinishing()) {
                            finish();
                        }
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    @Override
    public void onGarageSelected(String garageName)
    {
        this.juiceBox.setGarage(garageName, null);
    }

    @Override
    public void onNewGarage()
    {
        ChooseCarActivity.start(this, this.juiceBox.getId());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);

        // A missing or unknown id falls back to the only registered box when exactly one exists;
        // with zero or several boxes none can be picked, so the error dialog is shown and setup
        // stops before any listener or view wiring.
        String boxId = getIntent().getStringExtra("box.id");
        juiceBox = JuiceBoxApp.getBoxes().findBox(boxId);
        if (juiceBox == null) {
            if (JuiceBoxApp.getBoxes().getBoxCount() == 1) {
                juiceBox = JuiceBoxApp.getBoxes().getBox(0);
            } else {
                showLoadError();
                return;
            }
        }

        // Registered before the list is filled so later changes reach onUpdate; onDestroy removes
        // it.
        juiceBox.addListener(this);
        carListView = (ListView) findViewById(R.id.car_listview);
        tapPlusHint = (TextView) findViewById(R.id.tap_plus);

        // Both the user and its car list may be null; then the list starts empty and the hint
        // below is shown.
        if ((juiceBox.getCurrentUser() != null) && (juiceBox.getCurrentUser().getCars() != null))
            cars.addAll(juiceBox.getCurrentUser().getCars());

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and then added as a list footer, so it scrolls after the last
        // car; its visibility until updateGarageButton runs comes from the layout.
        garageButton = inflater.inflate(R.layout.garage_button_layout, null, false);
        garageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showGarageDialog();
            }
        });
        // Added before setAdapter so the footer is part of the list from its first layout.
        carListView.addFooterView(garageButton);

        // The adapter is built over the cars field list, so the two share one list until onUpdate
        // replaces the field.
        adapter = new CarListAdapter(this, cars);
        carListView.setAdapter(adapter);
        if (cars.size() == 0)
            tapPlusHint.setVisibility(View.VISIBLE);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.my_vehicles);

        updateGarageButton();
    }

    private ArrayList<CarProfile> cars = new ArrayList<>();
    /**
     * Binds each car to a row showing its description, a remove icon that asks for confirmation,
     * and a row tap that opens the car's details.
     */
    public class CarListAdapter extends ArrayAdapter<CarProfile>
    {
        public CarListAdapter(Context context, ArrayList<CarProfile> cars) {
            super(context, 0, cars);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CarProfile car = getItem(position);
            // Recycled rows are reused, and listeners are set again on every bind so they point at
            // the car now at this position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.car_list_item, parent, false);
            }

            TextView description = (TextView) convertView.findViewById(R.id.car_description);
            description.setText(car.getDescription());

            ImageView removeButton = (ImageView) convertView.findViewById(R.id.remove_car);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    confirmRemoveCar(car);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    openCarDetails(car);
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Null when onCreate stopped at the load error, in which case no listener was added.
        if (juiceBox != null)
            juiceBox.removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Supplies the add-car action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.vehicles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_box_add_car) {
            ChooseCarActivity.start(this, juiceBox.getId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null activity is ignored; the id travels as the box.id extra that onCreate reads.
     */
    public static void launch(Activity activity, String boxId)
    {
        if (activity == null)
            return;

        Intent intent = new Intent(activity, CarsListActivity.class);
        intent.putExtra("box.id", boxId);
        activity.startActivity(intent);
    }

    private void confirmRemoveCar(final CarProfile car)
    {
        ThemedDialogBuilder dialogBuilder = new ThemedDialogBuilder(this);
        dialogBuilder.setTitle(R.string.app_name)
                .setMessage(R.string.car_removing_warning)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        // Deletion runs through the charger; this callback reacts only to failure
                        // and does nothing on success.
                        juiceBox.deleteEntry(car.getCarId(), new TaskResult.ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(final TaskResult<Boolean> result) {
                                // Anything but a non-null result whose value is true and whose
                                // exception is null counts as failure; for example a value of
                                // false with no exception still shows the toast.
                                if ((result == null) || (result.getValue() == null) || (!result.getValue()) || (result.getException() != null)) {
                                    // Posted with runOnUiThread so the toast shows on the UI
                                    // thread whichever thread delivers the callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CarsListActivity.this, R.string.failed_to_remove_car_alert, Toast.LENGTH_SHORT).show();
                                            // Rethrows the stored exception only to print its
                                            // trace; any exception raised inside this block is
                                            // caught and printed as well.
                                            try {
                                                if (result.getException() != null)
                                                    throw result.getException();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // The dialog closes right away, before the deletion reports back.
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        dialogInterface.dismiss();
                    }
                });
        dialogBuilder.show();
    }
    
    @Override
    public void onUpdate(final Charger blippId, final Device version)
    {
        // The field gets a new list while the adapter keeps the list it was built with, so the
        // adapter is cleared and refilled item by item instead of being handed the new field.
        cars = new ArrayList<>();
        if (version.getCars() != null)
            cars.addAll(version.getCars());

        adapter.clear();
        for (CarProfile car : cars)
            adapter.insert(car, adapter.getCount());
        adapter.notifyDataSetChanged();
        updateGarageButton();
        // Unlike onCreate, this also hides the hint once cars exist.
        if (cars.size() == 0)
            tapPlusHint.setVisibility(View.VISIBLE);
        else
            tapPlusHint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConnected(final Charger blippId)
    {
        // Garages are reloaded on connect so the footer can appear before any data update arrives.
        updateGarageButton();
    }

    private void openCarDetails(CarProfile car)
    {
        CarDetailsActivity.launch(this, juiceBox.getId(), car.getCarId());
    }

    /**
     * The remaining listener callbacks are not used by this screen.
     */
    @Override
    public void onDisconnected(final Charger blippId) { }
    @Override
    public void onCancelled() { }
    @Override
    public void onStatus(Charger jbox, Charger.ConnectionState event) {}
    @Override
    public void onFailure(Charger jbox, Exception ex) {}
    @Override
    public void onStateUpdated(Charger jbox, BoxStatus info) {}
    @Override
    public void onFlagsChanged(JuiceBoxDevice charger, int notification) {}
    @Override
    public void onResponse(Charger jbox, ChargeSchedule schedule) {}
}
