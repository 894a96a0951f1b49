/*
 * Collects a password for a named Wi-Fi network and returns it to the hosting activity as its
 * result. The network name arrives from newInstance through the arguments Bundle and fills the
 * title and hint. The join button posts an analytics event for the save-credentials checkbox and
 * then, like the keyboard's Go action, calls submitPassword. submitPassword rejects blank input or
 * else sets RESULT_OK with the name, password and checkbox state and finishes the activity. A
 * toggle switches the field between masked and visible text.
 */
package com.renlario.juicebox.wifiSetup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.renlario.juicebox.R
import com.renlario.juicebox.analytics.EventBus
import com.renlario.juicebox.analytics.addDevice.CredentialsNotSavedEvent
import com.renlario.juicebox.analytics.addDevice.CredentialsSavedEvent
import com.renlario.juicebox.binding.ActivitySetWlanPasswordBinding

class WlanPasswordSetupFragment : Fragment() {
    private lateinit var binding: ActivitySetWlanPasswordBinding
    /**
     * Stays empty if the arguments lack a name.
     */
    private var networkName = ""
    /**
     * Starts true, so the field is masked when first shown.
     */
    private var passwordHidden = true
    private val password: String
        get() = binding.passwordInput.text.toString()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        if (arguments != null) {
            val name = arguments!!.getString(wlanNameKey)

            if (name != null) {
                networkName = name
            }
        }

        binding = ActivitySetWlanPasswordBinding.inflate(inflater)
        setupViews()
        // Applies the initial masked input type once the binding exists.
        updatePasswordInputType()

        return binding.root
    }

    private fun validatePassword(): Boolean {
        val result = password.isNotBlank()

        if (!result) {
            Toast.makeText(activity, R.string.set_pass_enter_password, Toast.LENGTH_SHORT).show()
        }

        return result
    }

    private fun setupViews() {
        binding.passwordInput.hint = getString(R.string.set_pas_password_format, networkName)
        binding.passwordInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitPassword()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        binding.networkName.text = networkName
        binding.join.setOnClickListener {
            // Report whether the user chose to keep the credentials
            val event = if (binding.checkBoxSaveCredential.isChecked) {
                CredentialsSavedEvent()
            } else {
                CredentialsNotSavedEvent()
            }

            // The event is posted before validation, so it is sent even when a blank password then
            // stops the submit.
            EventBus.getInstance().post(event)
            submitPassword()
        }
        binding.showPassword.setOnClickListener {
            passwordHidden = !passwordHidden
            updatePasswordInputType()
        }
    }

    private fun updatePasswordInputType() {
        // Example: hidden gives TYPE_CLASS_TEXT | NO_SUGGESTIONS | VARIATION_PASSWORD; shown swaps
        // in VARIATION_VISIBLE_PASSWORD.
        val prefix = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        val suffix = if (passwordHidden) {
            InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }

        val type = prefix or suffix
        binding.passwordInput.inputType = type

        // Changing the input type resets the cursor, so move it back to the end
        if (binding.passwordInput.text!!.isNotEmpty()) {
            binding.passwordInput.setSelection(binding.passwordInput.text!!.length)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * These extras keys are what the launcher of the activity reads back; p is the already
     * validated password.
     */
    private fun returnResult(p: String) {
        val intent = Intent()
        intent.putExtra(
                "isSaveCredentialChecked.result",
                binding.checkBoxSaveCredential.isChecked
        )
        intent.putExtra(
                "wlan.name",
                networkName
        )
        intent.putExtra("password.result", p)
        // activity is null once the fragment is detached, and then no result is set.
        activity?.setResult(Activity.RESULT_OK, intent)
    }

    protected fun submitPassword() {
        if (!validatePassword()) {
            return
        }

        returnResult(password)
        // Finishing delivers the result set just above to the caller.
        activity?.finish()
    }

    companion object {
        private const val wlanNameKey = "WLAN_NAME"

        /**
         * Only the name is passed; onCreateView reads it back.
         */
        fun newInstance(wlanName: String): WlanPasswordSetupFragment {
            return WlanPasswordSetupFragment().apply {
                arguments = Bundle().apply { putString(wlanNameKey, wlanName) }
            }
        }
    }
}
