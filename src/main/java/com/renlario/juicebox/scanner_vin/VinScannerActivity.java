/*
 * Hosts the VIN scanner screen: it reuses or adds a VinScannerFragment through the support
 * fragment manager, then builds DaggerVinScannerComponent around that fragment so the presenter is
 * created and bound to it. The action bar's up button closes the activity.
 */
package com.renlario.juicebox.scanner_vin;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.renlario.juicebox.R;

public class VinScannerActivity extends FragmentActivity{

    VinScannerPresenterImpl presenter;

    @Override
    public void onActivityResult(int resultCode, int responseCode, Intent data){
        super.onActivityResult(resultCode, responseCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        VinScannerFragment vinScannerFragment;
        vinScannerFragment = (VinScannerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout);
        // The fragment is added only when none was restored into the container; commit runs
        // asynchronously, but injection below only needs the fragment object, not its attached
        // view.
        if (vinScannerFragment == null) {
            vinScannerFragment = VinScannerFragment.newInstance();
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_layout, vinScannerFragment);
            transaction.commit();
        }


        // Injection runs after the lookup because the module takes the fragment as the scanner
        // view; binding sets the fragment's presenter, which the fragment's onResume later uses to
        // attach itself.
        DaggerVinScannerComponent.builder()
                .setViewModule(new ScannerViewModule(vinScannerFragment)).build()
                .inject(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Returning true marks the home press as handled, so the superclass is not
                // consulted.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
