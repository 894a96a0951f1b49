/*
 * A full-screen list picker that is started for a result. It lists either the country names found
 * in the device's locales or a fixed resource array of states. Tapping a row finishes the activity
 * with RESULT_OK and puts the chosen text in an extra. In country mode it also adds the matching
 * country code. The static helpers build the launch intent and read back the result extras, and Up
 * navigation finishes with RESULT_CANCELED.
 */
package com.renlario.juicebox.rewards;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.juicebox.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ChooserActivity extends ListActivity {

    private ArrayList<String> items;
    /**
     * Chooses which list loadItems builds and whether selectItem also returns a country code.
     */
    private boolean countrySelector = false;

    /**
     * Filled only by loadCountries, so it stays null in states mode, where selectItem never reads
     * it.
     */
    HashMap<String, String> countryCodes;

    /**
     * Returns null when the result carries no selection, such as a cancelled chooser's missing
     * data.
     */
    public static String getResultValue(Intent intent) {
        if (!intent.hasExtra("result_extra_key")) {
            return null;
        }
        return intent.getStringExtra("result_extra_key");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooser);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        String value = null;
        if (i.hasExtra("current_value_key")) {
            value = i.getStringExtra("current_value_key");
        }

        if (i.hasExtra("action_bar_title")) {
            actionBar.setTitle(i.getStringExtra("action_bar_title"));
        } else {
            actionBar.setTitle(R.string.chooser_default_title);
        }

        // Without this extra the chooser shows the states list.
        if (i.hasExtra("is_country_selector")) {
            countrySelector = i.getBooleanExtra("is_country_selector", false);
        }
        // The items must be loaded before the adapter is built, because the adapter and selectItem
        // share this same list.
        loadItems();
        setListAdapter(new ChooserAdapter(this, items));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        selectItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation cancels the chooser. The event is still passed on to the superclass.
        if (item != null && item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startChooser(Activity activity, String value,
                                    String navTitle, boolean isCountrySelector) {
        Intent intent = new Intent(activity, ChooserActivity.class);
        if (value != null) {
            intent.putExtra("current_value_key", value);
        }
        intent.putExtra("action_bar_title", navTitle);
        intent.putExtra("is_country_selector", isCountrySelector);
        // Both launchers use the same request code, so callers must match it in onActivityResult.
        activity.startActivityForResult(intent, 619);
    }

    private Collection<? extends String> loadCountries() {
        // Deduplicates by display name. When several locales share a country name, the first one
        // found supplies its code, and locales without a country give an empty name and are
        // skipped.
        Locale[] loc = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        countryCodes = new LinkedHashMap();
        for (Locale locale : loc) {
            String country = locale.getDisplayCountry();
            if (country.length() > 0 && !countries.contains(country)) {
                countries.add(country);
                countryCodes.put(country, locale.getCountry());
            }
        }

        // The sort is case-insensitive, so the order does not depend on letter case. The code map
        // is only used for lookups, so its own order does not matter.
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
        return countries;
    }

    /**
     * Sends no title or country flag, so this launch always shows the default title and the states
     * list.
     */
    public static void startChooserForFragment(Fragment fragment, String value) {
        Intent intent = new Intent(fragment.getActivity(), ChooserActivity.class);
        if (value != null) {
            intent.putExtra("current_value_key", value);
        }
        fragment.startActivityForResult(intent, 619);
    }

    /**
     * Returns null unless the chooser ran in country mode and an item was picked.
     */
    public static String getCountryCodeResult(Intent intent) {
        if (!intent.hasExtra("country_code_result")) {
            return null;
        }
        return intent.getStringExtra("country_code_result");
    }

    protected void loadItems() {
        items = new ArrayList<String>();
        if (countrySelector) {
            items.addAll(loadCountries());
        } else {
            items.addAll(Arrays.asList(getResources().getStringArray(R.array.statesList)));
        }
    }

    private void selectItem(int position) {
        Intent data = new Intent();
        // The position indexes the same list the adapter shows, so the returned text matches the
        // tapped row.
        data.putExtra("result_extra_key", items.get(position));
        if (countrySelector) {
            data.putExtra("country_code_result", countryCodes.get(items.get(position)));
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Reuses the car list row layout, with its remove button hidden, to show a single text entry.
     */
    public class ChooserAdapter extends ArrayAdapter<String> {

        public ChooserAdapter(Context context, ArrayList<String> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.car_list_item, parent, false);
            }
            TextView carTextView = (TextView) convertView.findViewById(R.id.car_description);
            carTextView.setText(item);
            ImageView removeCarButton = (ImageView) convertView.findViewById(R.id.remove_car);
            removeCarButton.setVisibility(View.GONE);
            // The listener is set again on every getView call, so a recycled row selects its
            // current position rather than an old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            return convertView;
        }
    }
}
