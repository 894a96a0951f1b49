/*
 * Shows a Wi-Fi network name and an editable password passed in by the caller. When Done is
 * tapped, it returns both, along with a save-credential flag, as an activity result. start
 * launches it for result with request code 640. onCreate inflates the layout, injects the
 * presenter and fills the fields, and onResume hands the activity to the presenter. The Done
 * button calls presenter.savePassword, which calls back returnResult to set RESULT_OK and finish.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlario.juicebox.binding.EditWlanPasswordBinding;
import com.renlario.juicebox.wifiSetup.BaseWiFiSetupActivity;

public class WlanEditPasswordActivity extends BaseWiFiSetupActivity implements WlanEditPasswordView {

    /**
     * Read from the launching intent and sent back unchanged, because nothing on this screen
     * alters it.
     */
    private boolean saveCredentialChecked;

    protected WlanEditPasswordPresenter presenter;
    private EditWlanPasswordBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EditWlanPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Sets presenter before onResume calls takeView on it and before the Done listener can
        // reach it.
        DaggerWlanEditPasswordComponent.builder().setModule(new WlanEditPasswordModule(this)).build().inject(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.takeView(this);
    }

    private void initViews() {
        // When an extra is absent, getBooleanExtra falls back to false and getStringExtra returns
        // null.
        if (getIntent() != null) {
            saveCredentialChecked = getIntent().getBooleanExtra("WLAN_IS_SAVE_CREDENTIAL_CHECKED_INTENT_EXTRA_KEY", false);
            binding.wlanName.setText(getIntent().getStringExtra("WLAN_NAME_INTENT_EXTRA_KEY"));
            binding.wlanPasswordEdit.setText(getIntent().getStringExtra("WLAN_PASSWORD_INTENT_EXTRA_KEY"));
        }
        // The click goes through the presenter, not straight to returnResult.
        binding.buttonDone.setOnClickListener(v -> onSaveClicked());
    }

    @Override
    public void setPresenter(WlanEditPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("WLAN_IS_SAVE_CREDENTIAL_CHECKED_INTENT_EXTRA_KEY", saveCredentialChecked);
        // The name is stored as the view's CharSequence text, while the password is converted to a
        // String before it goes in.
        intent.putExtra("WLAN_NAME_INTENT_EXTRA_KEY", binding.wlanName.getText());
        intent.putExtra("WLAN_PASSWORD_INTENT_EXTRA_KEY", binding.wlanPasswordEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showErrorMessage(String s) {

    }

    @Override
    public void showLoadingIndicator() {

    }

    @Override
    public void hideLoadingIndicator() {

    }

    public void onSaveClicked() {
        presenter.savePassword();
    }

    public static void start(Activity activity, boolean isSaveCredentialChecked, String wlanName, String wlanPassword) {
        Intent i = new Intent(activity, WlanEditPasswordActivity.class);
        i.putExtra("WLAN_IS_SAVE_CREDENTIAL_CHECKED_INTENT_EXTRA_KEY", isSaveCredentialChecked);
        i.putExtra("WLAN_NAME_INTENT_EXTRA_KEY", wlanName);
        i.putExtra("WLAN_PASSWORD_INTENT_EXTRA_KEY", wlanPassword);
        // The caller receives the name, password and flag in onActivityResult under request code
        // 640.
        activity.startActivityForResult(i, 640);
    }
}
