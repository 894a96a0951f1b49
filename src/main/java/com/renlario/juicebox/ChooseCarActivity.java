/*
 * Walks the user through picking a car model in three steps, brand then model then year, from a
 * catalog of ModelInfo entries. loadOptions uses the catalog cached in default shared preferences
 * when its saved and actual version strings match; otherwise loadCarModels fetches it in the
 * background and rewrites the cache. Each step lists the distinct, sorted values left after
 * filtering by the earlier selections. A row tap records the value and advances, and Up steps
 * back. The final choice either returns the model id to the caller or opens AddCarActivity,
 * depending on the is_for_result extra.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.renlario.juicebox.model.ModelInfo;
import com.renlario.ui.ThemedDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class ChooseCarActivity extends BaseActivity
{
    private String boxId;
    private View infoWindow;
    private View okButton;
    private OptionAdapter adapter;
    /**
     * Full catalog; null until loadOptions or loadCarModels fills it, and every option list is
     * derived from it.
     */
    private ArrayList<ModelInfo> carModels;
    /**
     * Selections per step; stepping back keeps them, and the next row tap at that step overwrites
     * them.
     */
    private String selectedBrand = null;
    private String selectedModel = null;
    private String selectedYear = null;
    private ListView carListView;
    /**
     * Current step; it drives which values listOptions returns, the action bar title, and what a
     * row tap and Up do.
     */
    private SelectionStep step = SelectionStep.SELECT_BRAND;
    /**
     * True only when the caller passed is_for_result; then the chosen model id is returned instead
     * of opening AddCarActivity.
     */
    private Boolean forResult = false;

    private enum SelectionStep { SELECT_BRAND, SELECT_MODEL, SELECT_YEAR }
    /**
     * Reuses the car list row layout to show plain strings; a row tap advances the steps through
     * selectOption.
     */
    public class OptionAdapter extends ArrayAdapter<String>
    {
        public OptionAdapter(Context context, ArrayList<String> options)
        {
            super(context, 0, options);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final String option = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.car_list_item, parent, false);
            }

            TextView description = (TextView) convertView.findViewById(R.id.car_description);
            description.setText(option);
            final ImageView removeButton = (ImageView) convertView.findViewById(R.id.remove_car);
            // The icon is set INVISIBLE whether or not the option is one of the current
            // selections.
            if (option.equals(selectedModel) || option.equals(selectedBrand) || option.equals(selectedYear)) {
                removeButton.setVisibility(View.INVISIBLE);
            } else {
                removeButton.setVisibility(View.INVISIBLE);
            }

            // Clicking the icon records the option for the current step without advancing, unlike
            // a row tap.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    removeButton.setVisibility(View.INVISIBLE);
                    switch (step) {
                        case SELECT_BRAND:
                            selectedBrand = option;
                            break;
                        case SELECT_MODEL:
                            selectedModel = option;
                            break;
                        case SELECT_YEAR:
                            selectedYear = option;
                            break;
                    }
                    OptionAdapter.this.notifyDataSetChanged();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // selectOption may change the step and replace the list contents before this
                    // notify.
                    selectOption(option);
                    OptionAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Builds the rows for the current step as distinct values, collected in first-seen order and
     * then sorted as strings. Example: with entries Tesla Model S 2020, Tesla Model 3 2019 and
     * Nissan Leaf 2019, the brand step gives Nissan, Tesla; after picking Tesla, the model step
     * gives Model 3, Model S.
     */
    private ArrayList<String> listOptions()
    {
        ArrayList<String> options = new ArrayList<>();

        switch (step) {
            case SELECT_BRAND:
                for (ModelInfo model : carModels)
                    if (!options.contains(model.getMake()))
                        options.add(model.getMake());
                break;
            case SELECT_MODEL:
                for (ModelInfo model : filterCars(carModels, SelectionStep.SELECT_MODEL))
                    if (!options.contains(model.getModel()))
                        options.add(model.getModel());
                break;
            case SELECT_YEAR:
                // Entries are narrowed by brand and then by model, and years are compared as text,
                // so a year shared by several entries shows once; textual sorting orders
                // four-digit years the same as numeric sorting.
                for (ModelInfo model : filterCars(filterCars(carModels, SelectionStep.SELECT_MODEL), SelectionStep.SELECT_YEAR))
                    if (!options.contains(model.getYear().toString()))
                        options.add(model.getYear().toString());
                break;
        }

        Collections.sort(options);
        return options;
    }

    private void loadCarModels()
    {
        // Stays up until the background work posts a result or an error, and is not shown if the
        // activity is already finishing.
        final ProgressDialog dialog = new ProgressDialog(this, R.style.AlertDialogTheme);
        dialog.setTitle(getString(R.string.choose_car_progress_title));
        dialog.setMessage(getString(R.string.choose_car_wait_message));
        dialog.setIndeterminate(true);
        if (!isFinishing())
            dialog.show();

        // Runs on the thread pool so the network call stays off the UI thread; every view change
        // is posted back with runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {
                try {
                    JSONObject json = JuiceBoxApp.getInstance().getOwnershipApi().getUserInfo();
                    if (json != null) {
                        // A missing version key throws here, and the general catch below turns
                        // that into the error dialog.
                        final String version = json.getString("version");
                        final ArrayList<ModelInfo> models = ModelInfo.parseModels(json);
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ChooseCarActivity.this);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Caches the raw JSON with its version so loadOptions can skip the
                        // download while that version matches actual_db_version; apply writes
                        // asynchronously.
                        editor.putString("car_models", json.toString());
                        editor.putString("saved_db_version", version);
                        editor.apply();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                carModels = models;
                                // The adapter is created here on this path, so the refreshOptions
                                // call after it has a non-null adapter to clear and refill, and
                                // also sets the step title.
                                adapter = new OptionAdapter(ChooseCarActivity.this, listOptions());
                                carListView.setAdapter(adapter);
                                refreshOptions();
                            }
                        });
                    } else {
                        // A null response lands in the general Exception handler below, not the
                        // IllegalArgumentException one, so it shows the error dialog.
                        throw new IllegalStateException();
                    }
                } catch (final IllegalArgumentException ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(ChooseCarActivity.this, R.string.cant_load_models_alert, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                } catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Showing the dialog is wrapped so a failure while building or showing
                            // it is only printed.
                            try {
                                dialog.dismiss();
                                new ThemedDialogBuilder(ChooseCarActivity.this)
                                        .setTitle(R.string.cant_load_models_alert)
                                        .setMessage(ex.getLocalizedMessage())
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                                setResult(RESULT_CANCELED);
                                                finish();
                                            }
                                        }).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void toggleInfoWindow()
    {
        // Toggled from the info menu item; tapping the window itself or its OK button only hides
        // it.
        if (infoWindow.getVisibility() != View.VISIBLE)
            infoWindow.setVisibility(View.VISIBLE);
        else
            infoWindow.setVisibility(View.GONE);
    }

    /**
     * Records the value for the current step and advances; only the year step finishes, by
     * resolving the exact ModelInfo.
     */
    private void selectOption(String option)
    {
        switch (step) {
            case SELECT_BRAND:
                selectedBrand = option;
                step = SelectionStep.SELECT_MODEL;
                refreshOptions();
                break;
            case SELECT_MODEL:
                selectedModel = option;
                step = SelectionStep.SELECT_YEAR;
                refreshOptions();
                break;
            case SELECT_YEAR:
                selectedYear = option;
                // Narrows by brand, then by model, then matches the year; if several entries share
                // that year, the last in list order is kept. The local selectedModel shadows the
                // String field of the same name, which still holds the model name.
                ArrayList<ModelInfo> list = filterCars(filterCars(carModels, SelectionStep.SELECT_MODEL), SelectionStep.SELECT_YEAR);
                ModelInfo selectedModel = null;
                for (ModelInfo model :  list)
                    if (model.getYear().toString().equals(selectedYear))
                        selectedModel = model;

                // With no match the screen shows a toast and closes with RESULT_CANCELED.
                if (selectedModel == null) {
                    Toast.makeText(this, R.string.choose_car_no_car_message, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    if (forResult) {
                        Intent intent = new Intent();
                        intent.putExtra("result_model_key", selectedModel.getModelId());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // This screen stays open; onActivityResult closes it once a result with
                        // request code 360 and RESULT_OK arrives.
                        AddCarActivity.startForNewCar(this, boxId, selectedModel.getModelId());
                    }
                }
                break;
        }
    }

    /**
     * Needs adapter to be set, which loadOptions or the download does before calling here.
     * Clearing and re-adding keeps the same adapter and ListView binding.
     */
    private void refreshOptions()
    {
        adapter.clear();
        for (String option : listOptions())
            adapter.add(option);
        adapter.notifyDataSetChanged();

        switch (step) {
            case SELECT_BRAND:
                getActionBar().setTitle(R.string.what_brand);
                break;
            case SELECT_MODEL:
                getActionBar().setTitle(R.string.what_model);
                break;
            case SELECT_YEAR:
                getActionBar().setTitle(R.string.what_year);
                break;
        }
    }

    /**
     * The cache is used only when both version strings are non-empty and equal and car_models was
     * stored; for example saved 12 and actual 12 with cached JSON are parsed locally, while saved
     * 12 and actual 13, or either one empty, start the download.
     */
    public void loadOptions()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs first because SharedPreferences.getString throws ClassCastException when a key
        // holds another type.
        migrateDbVersions(sharedPref);
        String saved_db_version = sharedPref.getString("saved_db_version", "");
        String actual_db_version = sharedPref.getString("actual_db_version", "");
        // The default text null marks a missing cache entry.
        String models = sharedPref.getString("car_models", "null");
        if (saved_db_version.equals("") || actual_db_version.equals("") || (!saved_db_version.equals(actual_db_version)) || models.equals("null")) {
            loadCarModels();
            return;
        }

        // load the car models from the string
        try {
            JSONObject json = new JSONObject(models);
            carModels = ModelInfo.parseModels(json);
            adapter = new OptionAdapter(this, listOptions());
            carListView.setAdapter(adapter);
            refreshOptions();
        } catch (Exception e) {
            e.printStackTrace();
            loadCarModels();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and any non-OK result are ignored, leaving the steps where they
        // were.
        if (requestCode == 360) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Shares the car list layout, including the info window and its OK button.
        setContentView(R.layout.activity_car_list);
        infoWindow = findViewById(R.id.info_window);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                infoWindow.setVisibility(View.GONE);
            }
        });
        okButton = infoWindow.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view)
            {
                infoWindow.setVisibility(View.GONE);
            }
        });

        this.boxId = getIntent().getStringExtra("box.id");
        JuiceBoxApp.getBoxes().findBox(boxId);
        carListView = (ListView) findViewById(R.id.car_listview);
        carListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Without the extra, forResult stays false, as it does for start and startFromFragment.
        if (getIntent().hasExtra("is_for_result"))
            forResult = getIntent().getBooleanExtra("is_for_result", false);

        // loadOptions either fills the list now from the cache or starts the download.
        loadOptions();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.info_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up walks back one step and lists again with the earlier selection still stored; only
            // at the brand step does it cancel and close.
            switch (step) {
                case SELECT_BRAND:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case SELECT_MODEL:
                    step = SelectionStep.SELECT_BRAND;
                    refreshOptions();
                    break;
                case SELECT_YEAR:
                    step = SelectionStep.SELECT_MODEL;
                    refreshOptions();
                    break;
            }
            return true;
        }
        // The info action toggles the window and then still falls through to the superclass.
        if (id == R.id.action_car_selector_info) {
            toggleInfoWindow();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * All three starters use request code 359; only this one sets is_for_result, so only its
     * caller gets the model id back.
     */
    public static void startForResult(Activity activity, String boxId)
    {
        Intent intent = new Intent(activity, ChooseCarActivity.class);
        intent.putExtra("box.id", boxId);
        intent.putExtra("is_for_result", true);
        activity.startActivityForResult(intent, 359);
    }

    public static void start(Activity activity, String boxId)
    {
        Intent intent = new Intent(activity, ChooseCarActivity.class);
        intent.putExtra("box.id", boxId);
        activity.startActivityForResult(intent, 359);
    }

    public static void startFromFragment(Fragment fragment, String boxId)
    {
        Intent intent = new Intent(fragment.getActivity(), ChooseCarActivity.class);
        intent.putExtra("box.id", boxId);
        // Started from the fragment so the result goes to the fragment's onActivityResult.
        fragment.startActivityForResult(intent, 359);
    }

    // rewrites the db version prefs as strings when either was stored with another type
    private void migrateDbVersions(SharedPreferences pref)
    {
        // Acts only when at least one key exists and at least one of the two is not a String; both
        // are then read with toString. A missing key yields null, its toString throws, and that
        // value and any not yet read stay empty. Example: saved stored as integer 5 with actual
        // missing gives saved 5 and actual empty, so loadOptions then downloads.
        Map<String,?> keys = pref.getAll();
        String savedDbVersion = "";
        String actualDbVersion = "";

        if (keys.containsKey("saved_db_version") || keys.containsKey("actual_db_version")) {
            if ((!(keys.get("saved_db_version") instanceof  String)) || (!(keys.get("actual_db_version") instanceof  String))) {
                try {
                    savedDbVersion = keys.get("saved_db_version").toString();
                    actualDbVersion = keys.get("actual_db_version").toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //write the values as strings
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("saved_db_version", savedDbVersion);
                editor.putString("actual_db_version", actualDbVersion);
                editor.apply();
            }
        }
    }

    /**
     * Keeps the entries that match the selection made before step ss: SELECT_MODEL keeps the
     * selected brand, SELECT_YEAR keeps the selected model. SELECT_BRAND returns the whole catalog
     * as soon as it reaches the first entry, and an empty input gives an empty list for every
     * step.
     */
    private ArrayList<ModelInfo> filterCars(ArrayList<ModelInfo> values, SelectionStep ss)
    {
        ArrayList<ModelInfo> output = new ArrayList<>();
        for (ModelInfo info : values) {
            switch (ss) {
                case SELECT_BRAND:
                    return carModels;
                case SELECT_MODEL:
                    if (info.getMake().equals(this.selectedBrand))
                        output.add(info);
                    break;
                case SELECT_YEAR:
                    if (info.getModel().equals(this.selectedModel))
                        output.add(info);
                    break;
            }
        }
        return output;
    }
}
