/*
 * Guides the user to join the charger's WiFi by hand, showing three HTML-formatted instruction
 * lines and a button that opens the system WiFi settings. The screen finishes with RESULT_OK when
 * the settings screen returns. It also finishes that way when, on any resume, DeviceRequestQueue
 * reports the phone is on JuiceNet WiFi.
 */
package com.renlario.juicebox.wifiSetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;

import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.ManualSetupBinding;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.system.DeviceRequestQueue;

public class ManualSetupActivity extends BaseWiFiSetupActivity
{
	ManualSetupBinding binding;

	private void openWifiSettings()
	{
		AppLogger.logWiConnectInfo("Open WiFi settings");
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// Request code 614 is the one onActivityResult checks before finishing this screen.
		startActivityForResult(intent, 614);
	}

	public static void start(Activity context)
	{
		Intent intent = new Intent(context, ManualSetupActivity.class);
		// Launched for a result with request code 369, so the caller receives the RESULT_OK set in
		// finishWithResult.
		context.startActivityForResult(intent, 369);
	}

	private void showInstructions()
	{
		binding.setupInstruction1.setText(Html.fromHtml(getString(R.string.manual_setup_instruction_1_part)));
		binding.setupInstruction2.setText(Html.fromHtml(getString(R.string.manual_setup_instruction_2_part)));
		binding.setupInstruction3.setText(Html.fromHtml(getString(R.string.manual_setup_instruction_3_part)));
	}

	private void finishWithResult(boolean success)
	{
		setResult(success ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private void setupViews()
	{
		showInstructions();
		binding.settingsButton.setOnClickListener(view -> openWifiSettings());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the settings screen counts as success because resultCode is not checked.
		// The onResume check may also finish the screen.
		if (requestCode == 614)
		{
			AppLogger.logWiConnectInfo("User selected WiFi");
			finishWithResult(true);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		binding = ManualSetupBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setupViews();
		AppLogger.logWiConnectInfo("Open manual setup instruction");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (DeviceRequestQueue.getInstance(this)
											.isOnJuiceNetWifi())
		{
			finishWithResult(true);
		}
	}
}
