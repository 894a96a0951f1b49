/*
 * Prompts for the password of one chosen Wi-Fi network and hands it, with that network, to a BLE
 * setup controller. newInstance supplies the network through the arguments Bundle and the
 * controller and completion listener as fields; onCreateView restores all three and then wires the
 * views. Every submit path (the main field's Done key, the join button, and the retry layout's
 * Done key and button) funnels into connectWithPassword. That method rejects blank input, shows a
 * progress dialog and waits on the controller's callbacks. One callback closes the screen and
 * notifies the listener; the other reveals the wrong-password layout for another attempt.
 */
package com.renlario.juicebox.wifiSetup

import android.app.ProgressDialog
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renlario.juicebox.JuiceBoxApp
import com.renlario.juicebox.R
import com.renlario.juicebox.binding.FragmentSetWlanPasswordBinding
import com.renlario.juicebox.util.system.WifiNetwork
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController

class WlanConnectFragment : Fragment() {
	/**
	 * Holds the latest progress dialog so the controller callbacks can dismiss it; null until the
	 * first attempt.
	 */
	private var loadingDialog: ProgressDialog? = null
	private lateinit var binding: FragmentSetWlanPasswordBinding
	private lateinit var onCompleteListener: OnCompleteListener
	private lateinit var wlanModel: WifiNetwork
	/**
	 * Assigned directly by newInstance rather than through the arguments Bundle; a recreated
	 * fragment takes the app's controller in onCreateView.
	 */
	lateinit var bleHelper: BleWiFiSetupController

	/**
	 * Read fresh from the main input on each access, so it reflects whatever is typed at that
	 * moment.
	 */
	private val readPassword: String
		get() = binding.passwordInput.text.toString()

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		if (arguments != null) {
			val serializable = arguments!!.getSerializable(wlanArgKey)

			if (serializable != null) {
				// newInstance must have stored a network here, because setupViews reads wlanModel
				// immediately.
				wlanModel = serializable as WifiNetwork
			}
		}

		// After the system recreates this fragment, the factory's fields come from the app and the
		// setup screen beneath it again.
		if (!::bleHelper.isInitialized) bleHelper = JuiceBoxApp.getInstance().appComponent.bleService
		if (!::onCompleteListener.isInitialized)
			// Takes the first fragment in the same manager that implements OnCompleteListener;
			// first throws if there is none.
			onCompleteListener = requireFragmentManager().fragments.first { it is OnCompleteListener } as OnCompleteListener

		binding = FragmentSetWlanPasswordBinding.inflate(inflater)
		// Views are wired only after bleHelper, onCompleteListener and wlanModel are set, since
		// the title and listeners use them.
		setupViews()

		return binding.root
	}

	/**
	 * Nothing here hides the retry layout again, so it stays visible for later attempts.
	 */
	private fun showWrongPasswordLayout() {
		binding.wrongPasswordLayout.root.visibility = View.VISIBLE
	}

	/**
	 * Blank means empty or whitespace only; for example, three spaces fail and show a short toast.
	 */
	private fun validatePassword(password: String): Boolean {
		val result = password.isNotBlank()

		if (!result) {
			Toast.makeText(
				activity,
				R.string.set_pass_enter_password,
				Toast.LENGTH_SHORT
			).show()
		}

		return result
	}

	private fun hideLoadingIndicator() {
		loadingDialog?.dismiss()
	}

	private fun hideKeyboard(view: View) {
		val inputMethodManager =
			context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

		inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
	}

	private fun setupViews() {
		binding.passwordInput.setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Copies the typed text into the retry layout's input so a later retry starts from
				// the same password.
				binding.wrongPasswordLayout.passwordInput.setText(readPassword)
				connectWithPassword(readPassword)
				hideKeyboard(binding.passwordInput)
				return@setOnEditorActionListener true
			}
			return@setOnEditorActionListener false
		}

		binding.join.setOnClickListener {
			binding.wrongPasswordLayout.passwordInput.setText(readPassword)
			connectWithPassword(readPassword)
			hideKeyboard(binding.passwordInput)
		}
		binding.tvTitle.text =
			"${resources.getString(R.string.set_wlan_enter_password)} ${wlanModel.ssid}"
		binding.wrongPasswordLayout.doneButton.setOnClickListener { connectWithPassword(binding.wrongPasswordLayout.passwordInput.text.toString()) }
		binding.wrongPasswordLayout.passwordInput.setOnEditorActionListener { _, actionId, _ ->
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				connectWithPassword(binding.wrongPasswordLayout.passwordInput.text.toString())
				binding.wrongPasswordLayout.passwordInput.clearFocus()
				hideKeyboard(binding.wrongPasswordLayout.passwordInput)
				return@setOnEditorActionListener true
			}
			return@setOnEditorActionListener false
		}
		// Replaces the click listener set above
		binding.wrongPasswordLayout.doneButton.setOnClickListener {
			hideKeyboard(binding.wrongPasswordLayout.passwordInput)
			connectWithPassword(binding.wrongPasswordLayout.passwordInput.text.toString())
		}

		binding.wrongPasswordLayout.selectedWlan.wlanName.text = wlanModel.ssid
		// The network's signal level supplies the icon resource.
		binding.wrongPasswordLayout.selectedWlan.wlanSignal.setImageResource(wlanModel.signalLevel.indicatorResId)

		// mutate gives this background its own drawable state, so the red filter does not tint
		// other views sharing the same drawable.
		val drawable = binding.wrongPasswordLayout.passwordInput.background.mutate()

		drawable.setColorFilter(
			ContextCompat.getColor(context!!, R.color.vivid_red),
			PorterDuff.Mode.SRC_ATOP
		)
	}

	private fun showLoadingIndicator() {
		// Each call builds and shows a new dialog and stores it in loadingDialog for
		// hideLoadingIndicator.
		loadingDialog = ProgressDialog(activity, R.style.AlertDialogTheme).apply {
			setMessage(getString(R.string.please_wait))
			isIndeterminate = true

			if (!isShowing) {
				show()
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * Blank passwords stop here with a toast, and no dialog is shown.
	 */
	protected fun connectWithPassword(password: String) {
		if (!validatePassword(password)) {
			return
		}

		showLoadingIndicator()
		// The first callback closes this screen and reports completion; the second keeps the
		// screen and shows the retry layout. Both dismiss the dialog first.
		bleHelper.connectWifi(
			wlanModel,
			{
				hideLoadingIndicator()
				// The screen is popped before the listener is told, so the listener runs while
				// this fragment is already leaving.
				activity?.onBackPressed()
				onCompleteListener.onComplete()
			},
			{
				hideLoadingIndicator()
				showWrongPasswordLayout()
			},
			password
		)
	}

	companion object {
		/**
		 * Bundle key for the serialised WifiNetwork.
		 */
		private const val wlanArgKey = "WLAN"
		/**
		 * Only the network survives recreation through the Bundle; the controller and listener are
		 * refilled in onCreateView.
		 */
		fun newInstance(
				wlanName: WifiNetwork,
				helper: BleWiFiSetupController,
				listener: OnCompleteListener
		): WlanConnectFragment {
			return WlanConnectFragment().apply {
				// WifiNetwork is stored as Serializable and cast back in onCreateView. The helper
				// and listener are set as fields.
				arguments = Bundle().apply { putSerializable(wlanArgKey, wlanName) }
				bleHelper = helper
				onCompleteListener = listener
			}
		}
	}
}
