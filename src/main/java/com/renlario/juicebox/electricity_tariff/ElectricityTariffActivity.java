/*
 * Base screen for the tariff lists. It inflates the shared list layout and closes with a toast
 * when the inherited box is null. It hides the save menu item and gives subclasses helpers that
 * switch between the list and an error text. The showLoadingIndicator and hideLoadingIndicator
 * helpers share the progressDialog field, so each show replaces the reference that the next hide
 * dismisses.
 */
package com.renlario.juicebox.electricity_tariff;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renlario.juicebox.EditingActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.ElectricityTariffListBinding;
import com.renlario.juicebox.model.Device;

public class ElectricityTariffActivity extends EditingActivity<Device> {

    protected ElectricityTariffListBinding binding;
    /**
     * Null until the first showLoadingIndicator call.
     */
    protected ProgressDialog progressDialog;

    /**
     * Skipped once the activity is destroyed. Only the dialog from the most recent
     * showLoadingIndicator() call is dismissed.
     */
    protected void hideLoadingIndicator() {
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ElectricityTariffListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // box comes from EditingActivity. finish() does not stop this method, so code in a
        // subclass onCreate after super.onCreate still runs when box is null.
        if (box == null) {
            Toast.makeText(ElectricityTariffActivity.this, R.string.cant_load_box_info_alert, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass builds the menu first, so the save item can be looked up here. The null
        // check covers menus that do not contain it.
        boolean result = super.onCreateOptionsMenu(menu);

        MenuItem save = menu.findItem(R.id.action_save);
        if (save != null) {
            save.setVisible(false);
        }

        return result;
    }

    protected void setActionBarTitle(String title) {// Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    protected void showErrorMessage(String message) {
        // INVISIBLE rather than GONE keeps the list's layout space while the error text is shown.
        binding.electricityTariffListView.setVisibility(View.INVISIBLE);
        binding.tvErrorMessage.setVisibility(View.VISIBLE);
        binding.tvErrorMessage.setText(message);


    }

    protected void showLoadingIndicator() {
        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(ElectricityTariffActivity.this, R.style.AlertDialogTheme);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

}
