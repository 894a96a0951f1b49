/*
 * Runs a step-by-step screen for setting up a charger's Wi-Fi over Bluetooth LE. Presenter
 * callbacks move each step view (find charger, connect over BLE, search networks, connect Wi-Fi,
 * add device) between PROGRESS, ALMOST_DONE, DONE and ERROR. They also fill the charger and
 * network lists, show at most one tagged dialog at a time, or start other activities. Taps on
 * buttons, the serial field, list rows and dialog buttons all go back to mPresenter, as do the
 * results of the location permission request and the ownership PIN screen. setPresenter must run
 * before onViewCreated, because start and every handler read mPresenter; takeView in onStart and
 * dropView in onStop bind the presenter to the visible period.
 */
package com.renlario.juicebox.wifiSetup.ble

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.renlario.juicebox.R
import com.renlario.juicebox.binding.BleListItemBinding
import com.renlario.juicebox.binding.FragmentBleWifiSetupBinding
import com.renlario.juicebox.binding.WlanItemBleBinding
import com.renlario.juicebox.ownership.EnterOwnershipPINActivity
import com.renlario.juicebox.unit_details.UnitDetailActivity
import com.renlario.juicebox.util.DeviceAdder
import com.renlario.juicebox.util.FragmentTransactions
import com.renlario.juicebox.util.system.WifiNetwork
import com.renlario.juicebox.views.ActionDialogFragment
import com.renlario.juicebox.wifiSetup.JuiceNetScannerActivity
import com.renlario.juicebox.wifiSetup.OnCompleteListener
import com.renlario.juicebox.wifiSetup.SetupIsDoneActivity
import com.renlario.juicebox.wifiSetup.WlanConnectFragment
import com.renlario.juicebox.wifiSetup.ble.enable_bt.EnableBluetoothActivity
import com.renlario.juicebox.wifiSetup.ble.views.BleStepView
import com.renlario.ui.ThemedDialogBuilder
import com.polidea.rxandroidble2.RxBleDevice

/**
 * Screen for BLE-based Wi-Fi setup. It implements WifiSetupView and passes every user action
 * on to mPresenter, whose callbacks back into this class only update step views and lists, open
 * dialogs or start activities.
 */
class BleWifiSetupFragment: Fragment(), WifiSetupView, OnCompleteListener {

    /**
     * Request code that onRetry uses for the location permission request;
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private val locationPermissionRequestCode = 101
    private lateinit var bleListContainer: LinearLayout
    /**
     * Set through setPresenter; reading it before that throws
     * UninitializedPropertyAccessException, as with any lateinit property.
     */
    lateinit var mPresenter: WifiSetupPresenter
    /**
     * Assigned in onCreateView; every view callback reads it, so a presenter callback that arrives
     * before the view is created would throw.
     */
    private lateinit var binding: FragmentBleWifiSetupBinding

    /**
     * Each network row gets its own listener holding the network it was built for, so a tap
     * selects exactly that row's network.
     */
    private class WlanItemClickListener(private val wlan: WifiNetwork, private val fragment: BleWifiSetupFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.mPresenter.selectNetwork(wlan)
        }
    }

    override fun showLoadingIndicator() {
        TODO("Not yet implemented")
    }

    override fun hideLoadingIndicator() {
        TODO("Not yet implemented")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Built from the fragment's own layoutInflater without attaching to container; the
        // fragment manager adds the returned root itself.
        binding = FragmentBleWifiSetupBinding.inflate(layoutInflater)
        return binding.root;
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told after the fragment's own teardown has run.
        mPresenter.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == this.locationPermissionRequestCode) {
            // An empty grant array, which Android delivers when the request is interrupted, counts
            // as a denial, as does any first result other than granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPresenter.onLocationPermissionGranted()
            } else {
                mPresenter.onLocationPermissionDenied()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bleListContainer = binding.bleList

        binding.continueBtn.setOnClickListener {
            mPresenter.onContinueClicked()
        }
        binding.reloadBle.setOnClickListener {
            mPresenter.onReloadBleClicked()
        }
        binding.serialNumber.setEndIconOnClickListener {
            mPresenter.onSerialNumberIconClicked()
        }
        // Only the keyboard's Done action sends the text; returning true consumes that action, and
        // returning false leaves other actions to default handling.
        binding.serialNumberInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mPresenter.onSerialNumberEntered(binding.serialNumberInput.text.toString())
                // The keyboard is hidden after the presenter has the serial; context!! throws if
                // the fragment is no longer attached.
                val imm: InputMethodManager =
                    context!!
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
                true
            } else {
                false
            }
        }
        // Called last, so any callback the presenter makes during start finds all listeners
        // already in place.
        mPresenter.start();
    }

    private fun showEnableBluetoothDialog() {
        // Every dialog here shares the tag "ACTION_DIALOG". While one is showing, a second request
        // is dropped rather than stacked, so two quick errors produce only the first dialog.
        if (childFragmentManager.findFragmentByTag("ACTION_DIALOG") == null) {
            val actionDialogFragment = ActionDialogFragment()
            actionDialogFragment.setTitle(getString(R.string.enable_bt_title))
            actionDialogFragment.setSubtitle(getString(R.string.enable_bt_message))
            actionDialogFragment.setImageResId(R.drawable.image_bluetooth_screen_instructions_1)
            actionDialogFragment.setPositiveText(getString(R.string.allow))
            actionDialogFragment.setNegativeText(getString(R.string.deny))
            actionDialogFragment.setPositiveListener(object : ActionDialogFragment.PositiveActionListener {
                override fun onAction() {
                    mPresenter.onEnableBluetoothAllowed()
                }
            })
            actionDialogFragment.setNegativeListener(object : ActionDialogFragment.NegativeActionListener {
                override fun onAction() {
                    mPresenter.onEnableBluetoothDenied()
                }
            })
            actionDialogFragment.show(childFragmentManager, "ACTION_DIALOG")

        }
    }

    override fun onBleSearchStarted() {
        // Clears items from an earlier search so a new search does not append to them, and shows
        // the list that the new search fills.
        binding.bleList.removeAllViews()
        // Shows the list and marks the find step as in progress, hiding the empty-list message.
        binding.bleList.setVisibility(View.VISIBLE)
        binding.bleFindStepView.setState(BleStepView.StepState.PROGRESS)
        binding.bleFindStepView.setSubTitleVisibility(View.VISIBLE)
        binding.emptyBleList.setVisibility(View.GONE)
    }

    override fun onNoWlansFound() {
        // The reload listener is set again on each call; each assignment replaces the earlier one,
        // so repeated calls still give one handler.
        binding.searchingStepView.setState(BleStepView.StepState.ERROR)
        binding.emptyWlanList.setVisibility(View.VISIBLE)
        binding.wlansList.removeAllViews()
        binding.reloadWlans.setOnClickListener {
            mPresenter.onReloadWlansClicked()
        }
    }

    override fun checkBluetoothEnabled() {
        val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // An adapter that is already on goes straight to the presenter; otherwise the dialog asks
        // first, and its buttons report the user's choice.
        if (mBluetoothAdapter.isEnabled) {
            mPresenter.onBluetoothEnabled()
        } else {
            showEnableBluetoothDialog()
        }
    }

    override fun onNameEntered(mac: String?) {
        binding.connectBleStepView.setState(BleStepView.StepState.DONE)
        // The title joins the localized prefix, a space and mac; Kotlin string concatenation turns
        // a null mac into the text "null".
        var string = getString(R.string.connected_to)
        binding.connectBleStepView.setTitle(string + " " + mac)
    }

    override fun onStart() {
        super.onStart()
        // Paired with dropView in onStop, so the presenter holds this view only while the fragment
        // is started.
        mPresenter.takeView(this)
    }

    override fun onStop() {
        super.onStop()
        mPresenter.dropView()
    }

    override fun onDisconnected() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // enable() returns false when the adapter cannot start turning on; only that case is
        // reported back to the presenter.
        if (!bluetoothAdapter.enable()) {
            mPresenter.onBluetoothEnableFailed()
        }
    }

    override fun onBleSearchFinished() {
        // Clears and hides the charger rows and marks the find step done, the reverse of
        // onBleSearchStarted.
        binding.bleList.removeAllViews()
        binding.bleList.setVisibility(View.GONE)
        binding.bleFindStepView.setState(BleStepView.StepState.DONE)
        binding.bleFindStepView.setSubTitleVisibility(View.GONE)
    }

    override fun onRetry() {
        // The result comes back through onRequestPermissionsResult with
        // locationPermissionRequestCode.
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            locationPermissionRequestCode
        )
    }

    override fun onFailure(ble: RxBleDevice) {
        // Each call appends one row for the given device; tapping it asks the presenter to connect
        // to that device.
        val bleListItemBinding = BleListItemBinding.inflate(layoutInflater)
        bleListItemBinding.root.setOnClickListener {
            mPresenter.connectToBle(ble)
        }
        // A null or blank name falls back to the device address, so no row is ever left without a label.
        if (ble.name.isNullOrBlank()) {
            bleListItemBinding.bleName.text = ble.bluetoothDevice.address
        } else {
            bleListItemBinding.bleName.text = ble.name
        }
        binding.bleList.addView(bleListItemBinding.root)
        binding.bleFindStepView.setSubTitleVisibility(View.VISIBLE)
    }

    override fun onErrorCode(bleCount: Int) {
        binding.bleFindStepView.setState(BleStepView.StepState.ALMOST_DONE)
        // The plural form and the number shown both come from bleCount; for 3 the other plural
        // form is chosen and 3 fills the placeholder.
        binding.bleFindStepView.setTitle(resources.getQuantityString(
            R.plurals.chargers_found,
            bleCount,
            bleCount
        ))
        binding.bleFindStepView.setSubTitleVisibility(View.VISIBLE)
    }

    override fun onPermissionGranted() {
        // This dialog has only a retry button, which asks the presenter to load the networks
        // again.
        if (childFragmentManager.findFragmentByTag("ACTION_DIALOG") == null) {
        val actionDialogFragment = ActionDialogFragment()
        actionDialogFragment.setTitle(getString(R.string.cant_load_wlans))
        actionDialogFragment.setImageResId(R.drawable.default_box)
        actionDialogFragment.setPositiveText(getString(R.string.retry))
        actionDialogFragment.setPositiveListener(object : ActionDialogFragment.PositiveActionListener {
            override fun onAction() {
                mPresenter.onRetryLoadWlans()
            }
        })
        actionDialogFragment.show(childFragmentManager, "ACTION_DIALOG")
    }
}

    override fun onScanRequested() {
        // Marks the find step failed and shows the empty-list message.
        binding.bleFindStepView.setState(BleStepView.StepState.ERROR)
        binding.emptyBleList.setVisibility(View.VISIBLE)
    }

    override fun onOtaRequested() {
        // Marks the BLE connect step failed.
        binding.connectBleStepView.setState(BleStepView.StepState.ERROR)
    }

    override fun onPasswordEntered(boxId: String?) {
        // The add step is marked failed before the dialog check, so it changes even when another
        // dialog is already showing.
        binding.addStepView.setState(BleStepView.StepState.ERROR)
        if (childFragmentManager.findFragmentByTag("ACTION_DIALOG") == null) {
            val actionDialogFragment = ActionDialogFragment()
            actionDialogFragment.setTitle(getString(R.string.box_already_added_text))
            actionDialogFragment.setImageResId(R.drawable.image_box_already_added)
            actionDialogFragment.setPositiveText(getString(android.R.string.ok))
            actionDialogFragment.setPositiveListener(object : ActionDialogFragment.PositiveActionListener {
                override fun onAction() {
                    val intent = Intent(activity, UnitDetailActivity::class.java)
                    intent.putExtra("box.id", boxId)
                    // CLEAR_TOP with SINGLE_TOP reuses an existing UnitDetailActivity and removes
                    // the activities above it instead of stacking a new one.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                }
            })
            actionDialogFragment.show(childFragmentManager, "ACTION_DIALOG")
        }
    }

    override fun onAddDeviceStarted() {
        // Hides the network list and shows the add step in progress.
        binding.wlansList.setVisibility(View.GONE)
        binding.addStepView.setVisibility(View.VISIBLE)
        binding.addStepView.setState(BleStepView.StepState.PROGRESS)
    }

    override fun onTimeSyncRequested() {
        // The add step is done, and only now does the continue button appear.
        binding.addStepView.setState(BleStepView.StepState.DONE)
        binding.continueBtn.setVisibility(View.VISIBLE)
    }

    override fun onRebootRequested() {
        // Puts the network search back into progress and removes old rows before new results
        // arrive.
        binding.searchingStepView.setState(BleStepView.StepState.PROGRESS)
        binding.emptyWlanList.setVisibility(View.GONE)
        binding.wlansList.removeAllViews()
    }

    override fun onRestart() {
        // Starts EnableBluetoothActivity and then finishes the current activity, so Back does not
        // return to this screen.
        activity?.startActivity(Intent(activity, EnableBluetoothActivity::class.java))
        activity?.finish()
    }

    override fun onConnected() {
        // Hides the network list and marks the Wi-Fi step done.
        binding.wlansList.setVisibility(View.GONE)
        binding.connectWifiStepView.setState(BleStepView.StepState.DONE)
    }

    override fun onDone() {
        // Marks the BLE connect step in progress.
        binding.connectBleStepView.setState(BleStepView.StepState.PROGRESS)
    }

    override fun onFinish() {
        // Marks the Wi-Fi connect step in progress.
        binding.connectWifiStepView.setState(BleStepView.StepState.PROGRESS)
    }

    override fun onConnectRequested(id: String, name: String?) {
        // The PIN screen's result returns to onActivityResult under DeviceAdder.requestCode.
        EnterOwnershipPINActivity.launchFromFragment(this, id, name, DeviceAdder.requestCode)
    }

    override fun onNetworkChosen(wlan: WifiNetwork, bleHelper: BleWiFiSetupController) {
            // With no activity nothing is pushed. Otherwise WlanConnectFragment goes onto the back
            // stack in R.id.frame_layout, and this fragment is passed as its OnCompleteListener;
            // fragment!! throws if newInstance returns null.
            val mFragmentManager = activity?.supportFragmentManager
            mFragmentManager?.let {
                val fragment = WlanConnectFragment.newInstance(wlan, bleHelper, this)
                FragmentTransactions.addFragmentToBackStack(it, fragment!!, R.id.frame_layout)
            }
    }

    override fun onBleError(ble: RxBleDevice) {
        // Retry calls connectToBle again with the same device that failed.
        if (childFragmentManager.findFragmentByTag("ACTION_DIALOG") == null) {
            val actionDialogFragment = ActionDialogFragment()
            actionDialogFragment.setTitle(getString(R.string.cant_connect_to_ble))
            actionDialogFragment.setImageResId(R.drawable.default_box)
            actionDialogFragment.setPositiveText(getString(R.string.retry))
            actionDialogFragment.setPositiveListener(object : ActionDialogFragment.PositiveActionListener {
                override fun onAction() {
                    mPresenter.connectToBle(ble)
                }
            })
            actionDialogFragment.show(childFragmentManager, "ACTION_DIALOG")
        }
    }

    override fun onNetworksLoaded(wlans: List<WifiNetwork>) {
        // Rebuilds the list from scratch: the search is marked done, old rows go, and one row per
        // network is added in list order. An empty list leaves no rows, yet the search still shows
        // done.
        binding.searchingStepView.setState(BleStepView.StepState.DONE)
        binding.emptyWlanList.setVisibility(View.GONE)
        binding.wlansList.removeAllViews()
        binding.connectWifiStepView.setState(BleStepView.StepState.ALMOST_DONE)
        for (value in wlans) {
            val combinedPassBinding = WlanItemBleBinding.inflate(layoutInflater)
            combinedPassBinding.root.setOnClickListener(WlanItemClickListener(value,this))
            combinedPassBinding.wlanName.text = value.ssid
            combinedPassBinding.wlanSignal.setImageResource(value.signalLevel.indicatorResId)
            // INVISIBLE rather than GONE, so the lock icon keeps its layout space on unlocked rows
            // too.
            if (value.isLoked) {
                combinedPassBinding.isLockedLogo.setVisibility(View.VISIBLE)
            } else {
                combinedPassBinding.isLockedLogo.setVisibility(View.INVISIBLE)
            }
            binding.wlansList.addView(combinedPassBinding.root)
        }
    }

    override fun onSsidSelected(ssid: String?) {
        // Marks the Wi-Fi step failed and shows ssid in a short toast.
        binding.connectWifiStepView.setState(BleStepView.StepState.ERROR)
        Toast.makeText(activity, ssid, Toast.LENGTH_SHORT).show()
    }

    override fun onNetIdReceived(netId: String?) {
        val intent = Intent(activity, SetupIsDoneActivity::class.java)
        // "device_id" is added only when netId is present; the setup-done screen then replaces
        // this activity.
        if (netId != null) {
            intent.putExtra("device_id", netId)
        }
        startActivity(intent)
        activity?.finish()
    }

    override fun onSkip() {
        // Opens the scanner screen without finishing this activity, so Back returns here.
        startActivity(Intent(activity, JuiceNetScannerActivity::class.java))
    }

    override fun onRetryScan() {
        // Only clears the charger rows; step states and list visibility stay as they are.
        binding.bleList.removeAllViews()
    }

    override fun onPassphraseChanged(boxId: String?) {
        // Same pattern as onPasswordEntered: mark the add step failed, then offer a retry that
        // asks the presenter to add the device again.
        binding.addStepView.setState(BleStepView.StepState.ERROR)
        if (childFragmentManager.findFragmentByTag("ACTION_DIALOG") == null) {
            val actionDialogFragment = ActionDialogFragment()
            actionDialogFragment.setTitle(getString(R.string.cant_add_device_text))
            actionDialogFragment.setSubtitle(getString(R.string.add_box_cant_locate_box_alert))
            actionDialogFragment.setImageResId(R.drawable.default_box)
            actionDialogFragment.setPositiveText(getString(R.string.retry))
            actionDialogFragment.setNegativeText(getString(android.R.string.cancel))
            actionDialogFragment.setPositiveListener(object : ActionDialogFragment.PositiveActionListener {
                override fun onAction() {
                    mPresenter.onRetryAddDevice()
                }
            })
            // Cancel runs an empty listener, so choosing it only leaves the dialog.
            actionDialogFragment.setNegativeListener(NoopCancelCallback())
            actionDialogFragment.show(childFragmentManager, "ACTION_DIALOG")
        }
    }

    // Result of the ownership PIN screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DeviceAdder.requestCode) {
            // Any result other than RESULT_OK, including a cancelled PIN screen, finishes the
            // hosting activity.
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.onOwnershipConfirmed()
            } else {
                activity?.finish()
            }
        }
    }

    override fun onBackPressed() {
        // The OK button uses an empty listener, so this dialog only informs.
        if (childFragmentManager.findFragmentByTag("ACTION_DIALOG") == null) {
            val actionDialogFragment = ActionDialogFragment()
            actionDialogFragment.setTitle(getString(R.string.not_able_to_turn_bt_on))
            actionDialogFragment.setImageResId(R.drawable.image_box_already_added)
            actionDialogFragment.setPositiveText(getString(android.R.string.ok))
            actionDialogFragment.setPositiveListener(NoopOkCallback())
            actionDialogFragment.show(childFragmentManager, "ACTION_DIALOG")
        }
    }

    override fun onComplete() {
        // Called by WlanConnectFragment through OnCompleteListener; the presenter decides what
        // comes next.
        this.mPresenter.onSetupComplete()
    }

    override fun setPresenter(presenter: WifiSetupPresenter) {
        this.mPresenter = presenter
    }

    override fun showErrorMessage(message: String?) {
        // A one-button message dialog built on the hosting activity; OK has no listener beyond the
        // dialog's own behavior.
        ThemedDialogBuilder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show()
    }
}

/**
 * Listener with an empty body, for dialog buttons that need no action beyond the dialog's own
 * handling.
 */
private class NoopOkCallback : ActionDialogFragment.PositiveActionListener {
    override fun onAction() {}
}
private class NoopCancelCallback : ActionDialogFragment.NegativeActionListener {
    override fun onAction() {}
}
