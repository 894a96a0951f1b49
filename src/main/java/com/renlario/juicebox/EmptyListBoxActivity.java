/*
 * Screen shown when the account has no chargers. Refresh fetches the list again, the logout link
 * opens the logout dialog, and the next button starts the new-charger wizard. A successful refresh
 * that returns chargers opens the charger list.
 */
package com.renlario.juicebox;

import android.content.Intent;
import android.os.Bundle;

import com.renlario.juicebox.binding.EmptyBoxListBinding;
import com.renlario.juicebox.model.BoxManager;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.wifiSetup.ConnectNewJuiceNetActivity;

import java.util.List;

public class EmptyListBoxActivity extends BaseActivity {
    EmptyBoxListBinding binding;

    void refreshBoxes() {
        // The refresh text turns orange while the fetch runs and returns to violet when it
        // succeeds or fails.
        binding.tvRefresh.setTextColor(getResources().getColor(R.color.orange_light));
        JuiceBoxApp.getBoxes().fetchBoxes(
                new BoxManager.FetchListener() {
                    @Override
                    public void onBoxesFetched(List<Charger> boxes) {
                        binding.tvRefresh.setTextColor(getResources().getColor(R.color.dark_violet));

                        // An empty list leaves the user on this screen.
                        if (boxes.size() != 0) {
                            Intent intent = new Intent(EmptyListBoxActivity.this, UnitListActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        binding.tvRefresh.setTextColor(getResources().getColor(R.color.dark_violet));

                    }
                }
        );
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EmptyBoxListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.tvRefresh.setOnClickListener(view -> refreshBoxes());

        // Despite its name, discoverBoxes only shows the logout dialog.
        binding.tvLogout.setOnClickListener(view -> discoverBoxes());

        binding.nextPageBtn.setOnClickListener(view -> openConnectWizard());

    }

    void openConnectWizard() {

        // Opens the wizard for connecting a new charger.
        Intent intent = new Intent(this, ConnectNewJuiceNetActivity.class);
        startActivity(intent);
    }

    void discoverBoxes() {

        JuiceBoxApp.getInstance().showLogoutDialog(this);
    }
}
