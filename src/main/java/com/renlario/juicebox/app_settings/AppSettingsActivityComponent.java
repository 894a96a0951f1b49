/*
 * Declares the single injection point that fills in an AppSettingsActivity's presenter.
 */
package com.renlario.juicebox.app_settings;

public interface AppSettingsActivityComponent
{
    void inject(AppSettingsActivity appSettingsActivity);
}
