/*
 * Lists the WLANs from the "wlans.string" extra, lets the user pick one and reports the outcome of
 * connecting to it. onCreate parses the scan text, builds the list, gets a DeviceRequestQueue and
 * then injects the presenter, which onResume attaches through takeView. Clicks and password
 * results go to the presenter (saveWlan, saveCredentials, connectToWlan), and it calls back
 * through the WLANListView methods to show the verifying fragment, retry, show errors or finish
 * with a device id. selectedWlan is the state shared by these steps and with the dialog listeners,
 * and it survives recreation through the saved instance state.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlario.juicebox.R;
import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.addDevice.UseSavedCredentialsEvent;
import com.renlario.juicebox.binding.WlanListBinding;
import com.renlario.juicebox.util.FragmentTransactions;
import com.renlario.juicebox.util.system.DeviceRequestQueue;
import com.renlario.juicebox.util.system.WifiDoneListener;
import com.renlario.juicebox.util.system.WifiNetwork;
import com.renlario.juicebox.wifiSetup.BaseWiFiSetupActivity;
import com.renlario.juicebox.wifiSetup.SetPasswordActivity;
import com.renlario.juicebox.wifiSetup.WifiConnectorProvider;
import com.renlario.juicebox.wifiSetup.WifiSetupHelper;
import com.renlario.juicebox.wifiSetup.wlan_edit_password.WlanEditPasswordActivity;
import com.renlario.ui.ThemedDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * WLAN list page
 */
public class WLANListActivity extends BaseWiFiSetupActivity implements AdapterView.OnItemClickListener, WifiDoneListener, WLANListView {
	private static final String SELECTED_WLAN_BUNDLE_KEY = "SELECTED_WLAN_BUNDLE_KEY";
	/**
	 * Kept so that onFinished shows only one disconnect dialog at a time.
	 */
	private AlertDialog disconnectDialog;
	/**
	 * Parsed networks minus the one shown in the header; onItemClick reads rows from it by
	 * position.
	 */
	private ArrayList<WifiNetwork> wlans;
	/**
	 * Package-private so the wrong-credential dialog listeners can read it.
	 */
	WifiNetwork selectedWlan;
	public DeviceRequestQueue wlanManager;

	/**
	 * Assigned by the members injector or by setPresenter.
	 */
	public WLANListPresenter presenter;

	private WLANListAdapter adapter;

	private WlanListBinding binding;


	/**
	 * Must run after wlanManager is set, since the module receives it; if run earlier the module
	 * gets null.
	 */
	private void injectDependencies() {
		WLANListComponent component = DaggerWLANListComponent.builder()
				.setModule(new WlanListModule(this, wlanManager))
				.build();
		component.inject(this);
	}

	/**
	 * True only when the fragment is found, added and visible; several callbacks use this to drop
	 * results that arrive after the verifying screen is gone.
	 */
	private boolean isVerifyingShown() {
		Fragment fragment = getFragmentManager().findFragmentByTag(VerifyAccessFragment.FRAGMENT_TAG);
		return fragment != null && fragment.isAdded() && fragment.isVisible();
	}

	private void removeVerifyingFragment() {
		Fragment fragment = getFragmentManager().findFragmentByTag(VerifyAccessFragment.FRAGMENT_TAG);
		if (fragment != null) {
			// commitAllowingStateLoss lets this run from dialog callbacks even after the activity
			// state was saved, where a plain commit would throw.
			getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Parses the original extra again and builds a new adapter, since the adapter keeps its own
	 * copy of the list and would not see changes to wlans.
	 */
	final void reloadWlans() {
		showWlans(getIntent().getStringExtra("wlans.string"));
		setupList();
		binding.wlanList.setVisibility(View.VISIBLE);
		removeVerifyingFragment();
	}

	@Override
	public void showVerifyingAccess() {
		if (isVerifyingShown()) {
			return;
		}
		// A tagged fragment that exists but is not visible is added again rather than replaced by
		// a new one; a new one takes the SSID of selectedWlan, so that must be set.
		Fragment fragment = getFragmentManager().findFragmentByTag(VerifyAccessFragment.FRAGMENT_TAG);
		if (fragment == null) {
			fragment = VerifyAccessFragment.newInstance(this.selectedWlan.getSsid());
			FragmentTransactions.addTaggedFragmentToBackStack(getFragmentManager(),
					fragment, R.id.content_frame, VerifyAccessFragment.FRAGMENT_TAG);
		} else {
			FragmentTransactions.addTaggedFragmentToBackStack(getFragmentManager(),
					fragment, R.id.content_frame, VerifyAccessFragment.FRAGMENT_TAG);
		}
	}

	public void onRetryClicked() {
		presenter.refreshWlans();
	}

	@Override
	public void showCantLoadWlans() {
		Toast.makeText(getApplicationContext(), R.string.cant_load_wlans, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void retryConnection(String password) {
		// Ignored when the verifying screen is gone; a retry starts the attempt count again at 0.
		if (!isVerifyingShown()) {
			return;
		}

		presenter.connectToWlan(selectedWlan, password, 0);
	}

	@Override
	public void showWlans(String wlansString) {
		wlans = WifiNetwork.parseScanLines(wlansString);
		// With no start SSID the list is kept as parsed and the header is left untouched.
		if(!WifiSetupHelper.getInstance().getSsidAtStart().isEmpty()) {

			WifiNetwork selectedWifi = null;
			// If several networks share the start SSID, the last one wins.
			for (WifiNetwork wifi : wlans) {
				if (WifiSetupHelper.getInstance().getSsidAtStart().equals(wifi.getSsid())) {
					selectedWifi = wifi;
				}
			}

			// With saved credentials the header shows the network that matches their SSID, and
			// tapping it connects with them; otherwise it shows the start network.
			if(WifiSetupHelper.getInstance().getSavedCredentials() != null && !WifiSetupHelper.getInstance().getSavedCredentials().equals("")) {
				String restartSSID = WifiSetupHelper.getInstance().getSavedCredentials().getSsid();
				// A second parse gives separate objects to search, so wlans can be changed inside
				// the loop without breaking the iteration.
				List<WifiNetwork> unprocWlans = WifiNetwork.parseScanLines(wlansString);
				for (WifiNetwork wifiNetwork : unprocWlans) {
					//the network of the saved credentials is in the list: offer to connect with them
					if (wifiNetwork.getSsid().equals(restartSSID)) {
						wlans.remove(wifiNetwork);
						this.selectedWlan = wifiNetwork;
						showConnectedWlan(wifiNetwork);
						// Returns early, so the start network is not taken out of the list in this
						// case.
						return;
					}
				}
			}else{
				showSelectedWlan(selectedWifi);
			}

			// If no network matches the saved SSID, the header is left as is and only this removal
			// runs.
			if(selectedWifi != null) {
				wlans.remove(selectedWifi);
				// Hides the "other networks" label when the header network was the only one.
				if(wlans.size() == 0) {
					binding.otherNetworksTextView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void setupList() {
		// Tapping the empty view asks the presenter to scan again.
		binding.empty.setOnClickListener(view -> onRetryClicked());

		adapter = new WLANListAdapter(this, R.layout.wlan_item, this.wlans);
		binding.wlanList.setAdapter(this.adapter);
		binding.wlanList.setEmptyView(binding.empty);
		binding.wlanList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
				int topOffset = (binding.wlanList == null || binding.wlanList.getChildCount() == 0)
						? 0 : binding.wlanList.getChildAt(0).getTop();
				// Pull-to-refresh is enabled only with the list scrolled to its top; for example a
				// first child whose top is -12 px disables it, one at 0 enables it.
				binding.refresher.setEnabled(firstVisibleItem == 0 && topOffset >= 0);
			}
		});

		binding.wlanList.setOnItemClickListener(this);

		binding.refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				presenter.refreshWlans();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Extras from code 639 are saved against selectedWlan; any result other than OK reloads
		// the list.
		if (requestCode == 639) {
			if (resultCode == RESULT_OK) {
				boolean isSaveCredentialChecked = data.getBooleanExtra("isSaveCredentialChecked.result", false);
				String wlanName = data.getStringExtra("wlan.name");
				String password = data.getStringExtra("password.result");
				presenter.saveWlan(selectedWlan, isSaveCredentialChecked, wlanName, password);
			} else {//if password entry is canceled, reload network list
				reloadWlans();
			}
		}
		// Extras from code 640 go to saveCredentials without a network; any result other than OK
		// reloads the list.
		if (requestCode == 640) {
			if (resultCode == RESULT_OK) {
				boolean isSaveCredentialChecked = data.getBooleanExtra("WLAN_IS_SAVE_CREDENTIAL_CHECKED_INTENT_EXTRA_KEY", false);
				String wlanName = data.getStringExtra("WLAN_NAME_INTENT_EXTRA_KEY");
				String password = data.getStringExtra("WLAN_PASSWORD_INTENT_EXTRA_KEY");
				presenter.saveCredentials(isSaveCredentialChecked, wlanName, password);
			} else {//if password entry is canceled, reload network list
				reloadWlans();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = WlanListBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Without scan text there is nothing to show, so the activity closes at once.
		String results = getIntent().getStringExtra("wlans.string");
		if (results == null) {
			finish();
			return;
		}
		// The list is built before the presenter is injected; the presenter is only needed once
		// the user taps a row or pulls to refresh.
		showWlans(results);
		setupList();
		wlanManager = WifiConnectorProvider.getConnector(this);
		wlanManager.setListener(this);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(SELECTED_WLAN_BUNDLE_KEY)) {
				// Restored after the list is built, so the header logic in showWlans may set
				// selectedWlan before this replaces it.
				selectedWlan = ((WifiNetwork) savedInstanceState.getSerializable(SELECTED_WLAN_BUNDLE_KEY));
			}
		}
		injectDependencies();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onWlanClicked(wlans.get(position));
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Attaches the view on each resume; the presenter exists by now because onCreate injects
		// it.
		presenter.takeView(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (selectedWlan != null) {
			outState.putSerializable(SELECTED_WLAN_BUNDLE_KEY, selectedWlan);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shuts the shared queue down, then returns RESULT_OK with a "device_id" extra only when the
	 * id is non-null and non-empty.
	 */
	@Override
	public void finishWithDeviceId(String deviceId) {
		DeviceRequestQueue.shutdown();
		Intent intent = new Intent();
		if (deviceId != null && !deviceId.isEmpty()) {
			intent.putExtra("device_id", deviceId);
		}

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * A null network hides both the header row and the "other networks" label.
	 */
	private void showSelectedWlan(WifiNetwork wifiNetwork) {
		if(wifiNetwork == null) {
			binding.currentWifiLayout.setVisibility(View.GONE);
			binding.otherNetworksTextView.setVisibility(View.GONE);
			return;
		}
		binding.currentWifiLayout.setVisibility(View.VISIBLE);
		binding.currentWifiLayout.setOnClickListener(view -> onWlanClicked(wifiNetwork));
		binding.currentWlanName.setText(wifiNetwork.getSsid());
		binding.currentWlanSignal.setImageResource(wifiNetwork.getSignalLevel().getIndicatorResId());
		// The lock logo is visible when isOpen() is true and invisible otherwise, which keeps its
		// space in the row.
		binding.isCurrentLockedLogo.setVisibility(wifiNetwork.isOpen() ? View.VISIBLE : View.INVISIBLE);
		binding.otherNetworksTextView.setVisibility(View.VISIBLE);
	}

	private void showConnectedWlan(WifiNetwork wifiNetwork) {
		showSelectedWlan(wifiNetwork);
		// Replaces the header's click listener from showSelectedWlan: a tap saves with the saved
		// SSID and password, the save checkbox off, and posts an analytics event.
		binding.currentWifiLayout.setOnClickListener(view -> {
			presenter.saveWlan(selectedWlan, false, WifiSetupHelper.getInstance().getSavedCredentials().getSsid(), WifiSetupHelper.getInstance().getSavedCredentials().getPassword());
			EventBus.getInstance().post(new UseSavedCredentialsEvent());
		});
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		binding.refresher.setRefreshing(refreshing);
	}

	@Override
	public void setPresenter(WLANListPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onFinished() {
		// Checked here and again on the UI thread, so two quick calls queued before the first
		// dialog appears still open only one.
		if (disconnectDialog == null || !disconnectDialog.isShowing()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (disconnectDialog != null && disconnectDialog.isShowing()) {
						return;
					}
					// The queue is shut down before the dialog, so no further requests are sent
					// while it is shown.
					DeviceRequestQueue.shutdown();
					AlertDialog.Builder builder = new ThemedDialogBuilder(WLANListActivity.this);
					builder.setTitle(R.string.jn_device_disconnected);
					builder.setMessage(R.string.wlan_setup_lost_connection_with_jb)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
			                });
					disconnectDialog = builder.create();
					// If show throws, a toast carries the same message and the activity closes
					// anyway.
					try {
						disconnectDialog.show();
					} catch (Exception e) {
						Toast.makeText(WLANListActivity.this, R.string.wlan_setup_lost_connection_with_jb, Toast.LENGTH_SHORT).show();
						finish();
						e.printStackTrace();
					}
					Log.d("Connected", "Fail");
				}
			});
		}
	}

	public static void start(Activity activity, String wlans) {
		Intent intent = new Intent(activity, WLANListActivity.class);
		intent.putExtra("wlans.string", wlans);
		// Uses request code 193, so the caller receives the result in its onActivityResult under
		// that code.
		activity.startActivityForResult(intent, 193);
	}

	/**
	 * Networks for which isOpen() is true open the password screen; the others are saved at once
	 * with no name or password.
	 */
	private void onWlanClicked(WifiNetwork wlan) {
		selectedWlan = wlan;
		if (wlan.isOpen()) {
			SetPasswordActivity.start(this, selectedWlan.getSsid());
		} else {
			presenter.saveWlan(selectedWlan, false, null, null);
		}
	}

	@Override
	public void showEditPassword(boolean isSaveCredentialChecked, String wlanName, String password) {
		WlanEditPasswordActivity.start(this, isSaveCredentialChecked, wlanName, password);
	}

	@Override
	public void showConnectFailed(String lastError, int attempts, String password) {
		if (!isVerifyingShown()) {
			return;
		}

		// Retries by itself while attempts is under 3; starting from 0 that is calls with 1, 2 and
		// 3, and the dialog appears on the call reporting 3.
		if (attempts < 3) {
			presenter.connectToWlan(selectedWlan, password, attempts + 1);
			return;
		}

		AlertDialog.Builder builder = new ThemedDialogBuilder(this);
		builder.setTitle(R.string.wlan_list_cant_connect_to_wifi);
		builder.setMessage(lastError).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id) {
				// OK reloads the list, which also removes the verifying fragment.
				reloadWlans();
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showWrongCredentials(boolean isSaveCredentialChecked, String wlanName, String password) {
		// Runs the dialog on the UI thread whichever thread calls this.
		runOnUiThread(new WrongCredentialRunnable(this, password, isSaveCredentialChecked, wlanName));
	}

	@Override
	public void hideLoadingIndicator() {

	}

	@Override
	public void showErrorMessage(String error) {

	}

	@Override
	public void showLoadingIndicator() {

	}
}
