/*
 * Presenter for the units setting. It keeps the view it was built with, saves the chosen unit
 * system through UnitSystem, and registers itself with that view in bindView.
 */
package com.renlario.juicebox.app_settings;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.util.UnitSystem;

public class UnitsPresenter implements UnitsPresenterContract
{
    private UnitsViewContract view;

    public UnitsPresenter(UnitsViewContract view)
    {
        this.view = view;
    }

    @Override
    public void setMetric(boolean metric)
    {
        // The preference is saved against the application instance rather than the view, so saving
        // does not depend on the fragment being attached.
        UnitSystem.savePreference(metric, JuiceBoxApp.getInstance());
    }

    @Override
    public void takeView(Object view)
    {

    }

    @Override
    public void start()
    {

    }

    @Override
    public void dropView()
    {

    }

    /**
     * The component calls this after construction, and until it runs the view has no presenter.
     */
    public void bindView()
    {
        view.setPresenter(this);
    }
}
