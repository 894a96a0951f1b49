/*
 * Builds the settings screen's objects from an AppSettingsModule. inject creates a presenter
 * around the module's view and has it call bindView, so the view receives that presenter, then
 * stores it in the activity. Each call to inject makes a new presenter.
 */
package com.renlario.juicebox.app_settings;

import dagger.internal.Preconditions;

public final class DaggerAppSettingsComponent implements AppSettingsActivityComponent
{
    private final AppSettingsModule module;

    private UnitsPresenter createPresenter()
    {
        // The order matters: get the non-null view, construct the presenter with it, then bind the
        // presenter back to that view.
        return injectPresenter(UnitsPresenter_Factory.newInstance(AppSettingsModule_ProvideViewFactory.provideView(module)));
    }

    private DaggerAppSettingsComponent(AppSettingsModule module)
    {
        this.module = module;

    }


    public static DaggerAppSettingsComponent_Builder builder()
    {

        return new DaggerAppSettingsComponent_Builder();
    }

    @Override
    public void inject(AppSettingsActivity appSettingsActivity)
    {

        injectAppSettingsActivity(appSettingsActivity);
    }

    private AppSettingsActivity injectAppSettingsActivity(AppSettingsActivity instance)
    {
        AppSettingsActivity_MembersInjector.injectPresenter(instance, createPresenter());
        return instance;
    }

    private UnitsPresenter injectPresenter(UnitsPresenter instance)
    {
        UnitsPresenter_MembersInjector.injectBindView(instance);
        return instance;
    }

    public static final class DaggerAppSettingsComponent_Builder
    {
        private AppSettingsModule module;

        private DaggerAppSettingsComponent_Builder()
        {
        }

        public AppSettingsActivityComponent build()
        {
            // Fails if setModule was never called, so build cannot produce a component without a
            // module.
            Preconditions.checkBuilderRequirement(module, AppSettingsModule.class);
            return new DaggerAppSettingsComponent(module);
        }

        public DaggerAppSettingsComponent_Builder setModule(AppSettingsModule module)
        {
            // A null module is rejected here, when it is set, rather than later at build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
