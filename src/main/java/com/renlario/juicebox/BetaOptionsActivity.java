/*
 * Debug screen whose buttons open the logout dialog, the server environment picker or log sharing,
 * or close the screen.
 */
package com.renlario.juicebox;

import android.os.Bundle;

import com.renlario.juicebox.binding.BetaSettingsBinding;
import com.renlario.juicebox.rewards.EnvironmentSwitcher;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.Refreshable;

public class BetaOptionsActivity extends BaseActivity implements Refreshable {

    BetaSettingsBinding binding;

    @Override
    public void refresh() {
        // Passed as the Refreshable to the environment picker, so a server change reloads the app
        // from this screen.
        JuiceBoxApp.getInstance().reload(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = BetaSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.logoutBtn.setOnClickListener(view -> JuiceBoxApp.getInstance().showLogoutDialog(this));
        binding.serversBtn.setOnClickListener(view -> EnvironmentSwitcher.showEnvironmentPicker(this, this));
        binding.logsBtn.setOnClickListener(view -> AppLogger.shareLogFile(this, "com.renlario.juicebox"));
        binding.closeBtn.setOnClickListener(view -> finish());
    }
}
