/*
 * Lists JuiceBoxes found on the phone's current Wi-Fi network and shows that network's SSID. The
 * SSID is read once when the activity is created and again each time a nearby search starts. The
 * connect button opens the regular add-box screen and closes this one, and the network button
 * opens the system Wi-Fi settings. Layout, action bar and id validation override the hooks of
 * AddJuiceBoxActivity, which this activity reuses.
 */
package com.renlario.juicebox;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renlario.juicebox.util.system.DeviceRequestQueue;

public class LocalWIFiBoxesListActivity  extends AddJuiceBoxActivity {
	private TextView errorText;
	private TextView wlanNameText;

	private View connectButton;
	private View networkInfoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The findViewById calls below need the content view to be set when this call returns;
		// without it they yield null and the listener calls throw.
		super.onCreate(savedInstanceState);

		connectButton = findViewById(R.id.connect_with_id);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddJuiceBox();
				// Finishing after the launch removes this list from the back stack.
				finish();
			}
		});

		networkInfoButton = findViewById(R.id.network_info);
		networkInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWifiSettings();
			}
		});

		errorText = (TextView) findViewById(R.id.error_message);
		wlanNameText = (TextView) findViewById(R.id.wlan_name);

		String ssid = "Wi-Fi";


		// If the SSID lookup throws, the label keeps the generic "Wi-Fi" text.
		try {
			ssid = DeviceRequestQueue.getInstance(this).getCurrentSsid();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		wlanNameText.setText(ssid);
	}

	@Override
	protected void startNearbySearch() {
		String ssid = "Wi-Fi";

		try {
			ssid = DeviceRequestQueue.getInstance(this).getCurrentSsid();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Refreshes the label before each search, since the network may have changed since
		// onCreate.
		wlanNameText.setText(ssid);

		super.startNearbySearch();
	}




	private void openAddJuiceBox() {
		Intent intent = new Intent(this, AddJuiceBoxActivity.class);
		startActivity(intent);
	}

	private void openWifiSettings() {
		Intent wifiSettingsIntent = new Intent ( android.provider.Settings.ACTION_WIFI_SETTINGS );
		startActivity ( wifiSettingsIntent );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hide the save button menu.
		MenuItem item = menu.findItem(R.id.action_save);
		if (item != null)
			item.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.local_boxes_list_activity);
	}

	@Override
	protected void setupActionBar() {
		final ActionBar actionBar = getActionBar();

		// Show the Up button in the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.local_boxes_action_bar_title);
	}

	@Override
	public String getIdError(String id) {
		// When the device list has an adapter, the error text is hidden and the select-below
		// prompt is returned only for a blank id. For example, "  " trims to empty and returns the
		// prompt, while any other id returns null. Without an adapter, the search-failed message
		// is shown in the error text and null is returned.
		if (deviceList.getAdapter() != null) {
			errorText.setVisibility(View.GONE);

			String message = getString(R.string.local_boxes_select_below);

			if (id.trim().isEmpty())

			{
				return message;
			}

		} else {
			String message = getString(R.string.local_boxes_search_failed_message);
			if (errorText != null) {
				errorText.setText(message);
				errorText.setVisibility(View.VISIBLE);
			}

		}
		return null;
	}

}
