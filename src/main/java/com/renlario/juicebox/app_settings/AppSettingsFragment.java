/*
 * Shows a metric/imperial radio group and passes the user's choice to its presenter, which saves
 * it as the unit preference. onCreateView inflates the binding and sets up the group, which is
 * first checked from the stored unit system. The presenter arrives separately through
 * setPresenter.
 */
package com.renlario.juicebox.app_settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.renlario.juicebox.R;
import com.renlario.juicebox.binding.AppSettingsFragmentBinding;
import com.renlario.juicebox.util.UnitSystem;

public class AppSettingsFragment extends Fragment implements UnitsViewContract
{
    RadioGroup unitsGroup;

    private UnitsPresenterContract presenter;

    public static AppSettingsFragment newInstance()
    {
        return new AppSettingsFragment();
    }

    private void setupUnitsGroup()
    {
        // The imperial button sends false to setMetric and the metric button sends true. Any other
        // id is ignored.
        unitsGroup.setOnCheckedChangeListener(
                (radioGroup, radioId) ->
                {
                    switch (radioId)
                    {
                        case R.id.imperial:
                            presenter.setMetric(false);
                            break;

                        case R.id.metric:
                            presenter.setMetric(true);
                            break;
                    }
                });

        // The listener is registered before this first check. If check changes the selection, the
        // listener fires and writes the stored value back through the presenter, so the presenter
        // must already be set at this point.
        final boolean isMetric = UnitSystem.forContext(getActivity().getApplicationContext()).isMetric();

        if (isMetric)
        {
            unitsGroup.check(R.id.metric);
        }
        else
        {
            unitsGroup.check(R.id.imperial);
        }
    }

    @Override
    public void setPresenter(UnitsPresenterContract presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void showLoadingIndicator()
    {

    }

    @Override
    public void hideLoadingIndicator()
    {

    }

    @Override
    public void showErrorMessage(String errorMessage)
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppSettingsFragmentBinding binding = AppSettingsFragmentBinding.inflate(inflater);
        // unitsGroup must be assigned before setupUnitsGroup runs, because that method uses it
        // directly.
        unitsGroup = binding.toggle;
        setupUnitsGroup();

        return binding.getRoot();
    }

}
