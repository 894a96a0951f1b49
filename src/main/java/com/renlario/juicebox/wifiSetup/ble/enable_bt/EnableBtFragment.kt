/*
 * Shows the enable-Bluetooth screen and carries out what its presenter decides. Button clicks go
 * to the presenter, which calls back to request location permission, switch the adapter on, show
 * dialogs or open the next activity. The permission result arrives in onRequestPermissionsResult
 * and goes back to the presenter, which then asks the fragment to check the adapter. The presenter
 * gets this view through takeView in onStart and loses it in onStop, so it reaches the view only
 * while the fragment is started. mPresenter must be set through setPresenter before onStart runs.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renlario.juicebox.R
import com.renlario.juicebox.binding.FragmentEnableBtBinding
import com.renlario.juicebox.views.ActionDialogFragment
import com.renlario.juicebox.wifiSetup.ManageJuiceNetConnectedActivity
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupActivity
import com.renlario.ui.ThemedDialogBuilder

class EnableBtFragment : Fragment(), EnableBtView {
    private var progressDialog: ProgressDialog? = null
    private lateinit var binding: FragmentEnableBtBinding
    lateinit var mPresenter: EnableBtPresenter
    /**
     * Tags the location request so onRequestPermissionsResult can pick out its own result; a
     * result with any other code is ignored there.
     */
    private val requestCode = 101

    private fun showPermissionRationaleDialog() {
        // Both dialogs share the ACTION_DIALOG tag, so while either one is shown, a second call
        // adds nothing.
        if (childFragmentManager.findFragmentByTag("ACTION_DIALOG") == null) {
            val actionDialogFragment = ActionDialogFragment().apply {
                setTitle(this@EnableBtFragment.getString(R.string.request_permission_title))
                setSubtitle(this@EnableBtFragment.getString(R.string.enable_bt_message))
                setImageResId(R.drawable.ic_onboarding_permission_24dp)
                setPositiveText(this@EnableBtFragment.getString(android.R.string.ok))
                setPositiveListener(object : ActionDialogFragment.PositiveActionListener {
                    override fun onAction() {
                        // Fragment requestPermissions exists only from API 23 (M); below that the
                        // OK listener does nothing.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            this@EnableBtFragment.requestPermissions(arrayOf(ACCESS_FINE_LOCATION), requestCode)
                        }
                    }
                })
            }
            actionDialogFragment.show(childFragmentManager, "ACTION_DIALOG")
        }
    }

    fun closeActivity() {
        if (activity != null) {
            activity?.finish()
        }
    }

    override fun showBluetoothEnableError() {
        if (childFragmentManager.findFragmentByTag("ACTION_DIALOG") == null) {
            val actionDialogFragment = ActionDialogFragment().apply {
                setTitle(this@EnableBtFragment.getString(R.string.not_able_to_turn_bt_on))
                setImageResId(R.drawable.ic_onboarding_permission_24dp)
                setPositiveText(this@EnableBtFragment.getString(android.R.string.ok))
                setPositiveListener(object : ActionDialogFragment.PositiveActionListener {
                    override fun onAction() {
                        // The dialog only informs; nothing else happens on confirm.
                    }
                })
            }
            actionDialogFragment.show(childFragmentManager, "ACTION_DIALOG")
        }
    }

    override fun checkBluetoothAdapter() {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

            // With Bluetooth already on, the presenter can go straight to its state check;
            // otherwise the adapter is switched on first.
            val isBluetoothOn = bluetoothAdapter.isEnabled
            if (isBluetoothOn) {
                mPresenter.enableBluetooth()
            } else {
                enableBluetoothAdapter()
            }

    }

    override fun openBleWiFiSetup() {
        activity?.let { BleWiFiSetupActivity.start(it) }
        // Finishing after the start keeps this screen out of the back stack, so back from the next
        // screen does not return here.
        closeActivity()
    }

    override fun enableBluetoothAdapter() {
        // enable() only starts switching the adapter on; the presenter then waits for the BLE
        // client to report READY or another state.
        BluetoothAdapter.getDefaultAdapter().enable()
        mPresenter.enableBluetooth()
    }

    override fun openManageJuiceNet() {
        activity?.startActivity(Intent(activity, ManageJuiceNetConnectedActivity::class.java))
        closeActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEnableBtBinding.inflate(layoutInflater)
        binding.configureViaWifiButton.setOnClickListener {
            mPresenter.onSkipClicked()
        }

        binding.enableButton.setOnClickListener{
            mPresenter.onEnableBluetoothClicked()
        }

        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only ACCESS_FINE_LOCATION is requested, so index 0 holds its result. An empty array, as
        // when the request is cancelled, or a denial leaves the screen as it is.
        if (requestCode == this.requestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPresenter.onLocationPermissionGranted()
        }
    }

    override fun onStart() {
        super.onStart()
        // Attaching here and detaching in onStop means presenter callbacks that arrive while the
        // fragment is stopped find no view.
        mPresenter.takeView(this)
    }

    override fun onStop() {
        super.onStop()
        mPresenter.dropView()
    }

    override fun showErrorMessage(message: String?) {
        ThemedDialogBuilder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show()
    }

    override fun showLoadingIndicator() {
        // Copied to a local so the null check can smart-cast. A dialog that is already showing is
        // kept, so repeated calls do not stack spinners.
        val progressDialog = progressDialog
        if (progressDialog == null || !progressDialog.isShowing) {
            this.progressDialog = ProgressDialog(activity, R.style.AlertDialogTheme).apply {
                setTitle(getString(R.string.turning_bt_on))
                setCancelable(true)
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                show()
            }
        }
    }

    override fun hideLoadingIndicator() {
        progressDialog?.dismiss()
    }

    override fun setPresenter(presenter: EnableBtPresenter) {
        this.mPresenter = presenter
    }

    override fun requestLocationPermission() {
        // The rationale dialog appears only when the system reports an earlier denial; its OK
        // button then issues the same request.
        if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
            showPermissionRationaleDialog()
        } else {
            requestPermissions(arrayOf(ACCESS_FINE_LOCATION), requestCode)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
