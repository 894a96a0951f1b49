/*
 * Shows the setup-complete screen with AlmostDoneFragment laid over it. ConnectionCheckTimer polls
 * every 2 seconds and removes that fragment once the phone is off JuiceNet WiFi and connected
 * elsewhere, or after 10 seconds. The Done button posts a GPS analytics event and calls the
 * inherited retrySetup with the "device_id" extra. If no network is active, it first calls
 * retryWithDefault and waits up to 7 seconds. Once the device is added, the last captured location
 * is saved to it and pushed, and the flow continues to SelectPhaseActivity or to the superclass
 * handling.
 */
package com.renlario.juicebox.wifiSetup;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlario.juicebox.R;
import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.events.gps.GpsCapturedEvent;
import com.renlario.juicebox.analytics.events.gps.GpsNotEnabledEvent;
import com.renlario.juicebox.analytics.events.gps.GpsNotSentEvent;
import com.renlario.juicebox.analytics.events.gps.GpsSentEvent;
import com.renlario.juicebox.binding.SetupCompleteScreenBinding;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.model.GeoPoint;
import com.renlario.juicebox.util.FragmentTransactions;
import com.renlario.juicebox.util.system.DeviceRequestQueue;

public class SetupIsDoneActivity extends AddBoxActivity
{
	private ConnectionCheckTimer connectionTimer;
	private String deviceId;

	private boolean isDoneFragmentAdded()
	{
		Fragment doneFragment = getFragmentManager().findFragmentByTag(AlmostDoneFragment.fragmentTag);
		return doneFragment != null && doneFragment.isAdded();
	}

	private void removeFragment()
	{
		// commitAllowingStateLoss lets the timer remove the fragment after the activity has saved
		// its state, where a plain commit would throw.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment != null)
		{
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(fragment).commitAllowingStateLoss();
		}
		ActionBar bar = getActionBar();
		if (bar != null)
		{
			bar.setDisplayHomeAsUpEnabled(false);
		}
	}

	private void showDoneFragment()
	{
		FragmentManager manager = getFragmentManager();
		// A fragment still held by tag but not added is reused rather than created again, and in
		// every case the connection check starts.
		if (!isDoneFragmentAdded())
		{
			Fragment doneFragment = manager.findFragmentByTag(AlmostDoneFragment.fragmentTag);
			doneFragment = doneFragment == null ? new AlmostDoneFragment() : doneFragment;
			FragmentTransactions.addFragment(manager, doneFragment, R.id.content_frame);
		}
		startConnectionCheck();
	}

	private void startConnectionCheck() {
		connectionTimer = new ConnectionCheckTimer();
		connectionTimer.start();
	}

	public void onDoneClicked()
	{
		// Without a device id there is nothing to retry, so Done simply closes the screen.
		if (deviceId != null)
		{
			if (WifiSetupHelper.lastLocation != null) {
				EventBus.getInstance().post(new GpsCapturedEvent());
			} else {
				EventBus.getInstance().post(new GpsNotEnabledEvent());
			}
			if (isNetworkAvailable()) {
				retrySetup(deviceId);
			} else {
				// retryWithDefault runs now. retrySetup follows once NetworkWaitTimer sees a
				// network or its 7 seconds run out.
				retryWithDefault();
				new NetworkWaitTimer(() -> {
					retrySetup(deviceId);
				}).start();
			}
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onDeviceAdded(Charger juiceBox) {
		if (juiceBox != null) {
			if (juiceBox.getCurrentUser() != null) {
				saveLocationAndSync(juiceBox, juiceBox.getCurrentUser());
			} else {
				juiceBox.fetchInfo((charger) -> {
					saveLocationAndSync(juiceBox, charger.getValue());
				});
			}

		} else {
			EventBus.getInstance().post(new GpsNotSentEvent("JuiceBox is null"));
		}
		// Phase selection replaces the superclass handling, so only one of the two paths runs. The
		// location saving above happens on either path.
		if (juiceBox != null && juiceBox.needsPhaseSelection()) {
			//open phase selection
			Intent intent = new Intent(this, SelectPhaseActivity.class);
			intent.putExtra("box.id", juiceBox.getId());
			startActivity(intent);
		} else {
			super.onDeviceAdded(juiceBox);
		}
	}

	@Override
	public void onAddFailed(String deviceId) {
		hideConnectingFragment();
		finish();
	}

	public static class AlmostDoneFragment extends Fragment {
		static String fragmentTag = "Almost_Done_Fragment_FRAGMENT_TAG";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
														 Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_almost_done, container, false);
		}
	}

	private class ConnectionCheckTimer extends CountDownTimer
	{
		public ConnectionCheckTimer() {
			super(2 * 5 * 1000, 2000);
		}

		@Override
		public void onFinish()
		{
			removeFragment();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			DeviceRequestQueue queue = DeviceRequestQueue.getInstance(getApplicationContext());
			String connectedSsid;
			try {
				connectedSsid = queue.getCurrentSsid();
			}catch (Exception e){
				connectedSsid = null;
			}
			// Closes early only when the phone is off the JuiceNet network and WiFi is connected.
			// It is either back on the SSID recorded at setup start, or on any WiFi with 6 seconds
			// or less left. Calling onFinish and then cancel removes the fragment once and stops
			// the natural finish from running it again.
			if (!queue.isOnJuiceNetWifi() && (connectedSsid != null && connectedSsid.equals(WifiSetupHelper.getInstance().getSsidAtStart()) && queue.isWifiConnected()
				|| queue.isWifiConnected() && millisUntilFinished <= 2 * 3000))
			{
				onFinish();
				cancel();
			}
		}
	}

	private void saveLocationAndSync(Charger juiceBox, Device device)
	{
		// Without a captured location nothing is saved or pushed, and no GPS event is posted here.
		if (WifiSetupHelper.lastLocation == null) {
			return;
		}
		device.coordinates = new GeoPoint(WifiSetupHelper.lastLocation.getLatitude(), WifiSetupHelper
																																				.lastLocation.getLongitude());
		// The Device is updated locally with setInfo and then sent with pushInfo. The outcome is
		// reported as GpsSentEvent, or as GpsNotSentEvent carrying the error message.
		juiceBox.setInfo(device);
		juiceBox.pushInfo(device, (deviceResult) -> {
			if (deviceResult.getException() == null)
			{
				EventBus.getInstance().post(new GpsSentEvent());
			} else
			{
				EventBus.getInstance().post(new GpsNotSentEvent(deviceResult.getException().getMessage()));
			}
		});
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) this
																			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	private class NetworkWaitTimer extends CountDownTimer {
		Runnable onDone;
		public NetworkWaitTimer(Runnable callback) {
			super(7000, 500);
			onDone = callback;
		}

		@Override
		public void onFinish() {
			onDone.run();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// A network found on any tick runs the callback at once, and cancel then stops the
			// natural finish, so the callback runs once.
			if (isNetworkAvailable()) {
				onFinish();
				cancel();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetupCompleteScreenBinding binding = SetupCompleteScreenBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		if (getIntent().hasExtra("device_id"))
		{
			deviceId = getIntent().getStringExtra("device_id");
		}
		binding.statusLabel.setText(Html.fromHtml(getString(R.string.wifi_setup_complete)));

		binding.nextPageBtn.setOnClickListener((view) -> onDoneClicked());

		showDoneFragment();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the most recently started check timer so its ticks do not touch the views of a
		// destroyed activity.
		if (connectionTimer != null)
		{
			connectionTimer.cancel();
		}
		super.onDestroy();
	}
}
