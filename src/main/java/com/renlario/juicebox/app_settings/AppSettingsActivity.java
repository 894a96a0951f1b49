/*
 * Hosts the settings screen. It shows the settings fragment in the frame layout, connects a units
 * presenter to that fragment through the component, and closes the screen when the action bar's up
 * button is pressed.
 */
package com.renlario.juicebox.app_settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.R;
import com.renlario.juicebox.util.FragmentTransactions;

import javax.inject.Inject;

public class AppSettingsActivity extends BaseActivity
{
    @Inject
    UnitsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);

        AppSettingsFragment fragment =
                (AppSettingsFragment) getFragmentManager().findFragmentById(R.id.frame_layout);

        // After the activity is recreated, the fragment manager restores the fragment, so a new
        // fragment is created and added only when the frame holds none yet.
        if (fragment == null)
        {
            fragment = AppSettingsFragment.newInstance();

            FragmentTransactions.addFragment(getFragmentManager(), fragment, R.id.frame_layout);
        }

        // Injection has to come after the fragment lookup because the module is built around that
        // fragment. It creates a new presenter, gives it to the fragment and stores it in this
        // field.
        DaggerAppSettingsComponent.builder().setModule(new AppSettingsModule(fragment)).build().inject(this);
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(R.string.app_settings_bar_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow finishes this activity instead of starting a parent screen.
            case android.R.id.home:
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
