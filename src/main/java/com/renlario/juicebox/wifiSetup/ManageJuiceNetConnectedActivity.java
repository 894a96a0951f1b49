/*
 * Menu screen offering two ways to add a JuiceNet device: one button opens
 * AddJuiceNetFromLocalListActivity, and the other opens JuiceNetScannerActivity. Neither screen is
 * started for a result. The action bar's home button ends this screen with RESULT_CANCELED.
 */
package com.renlario.juicebox.wifiSetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.renlario.juicebox.R;

public class ManageJuiceNetConnectedActivity extends BaseWiFiSetupActivity
{
	private View scanNetworkButton;
	private View scanQrButton;

	private void openAddFromLocalList()
	{
		Intent intent = new Intent(this, AddJuiceNetFromLocalListActivity.class);
		startActivity(intent);
	}

	private void openScanner()
	{
		Intent intent = new Intent(this, JuiceNetScannerActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_juice_net_connected_dialog);
		scanNetworkButton = findViewById(R.id.scan_network_button);
		scanNetworkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openAddFromLocalList();
			}
		});
		scanQrButton = findViewById(R.id.scan_qr_button);
		scanQrButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openScanner();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Only the home item is handled here, and returning true stops further handling. Other
		// items go to the superclass.
		if (itemId == android.R.id.home)
		{
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
