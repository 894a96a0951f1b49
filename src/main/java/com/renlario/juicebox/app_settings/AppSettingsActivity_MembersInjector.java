/*
 * Assigns the given presenter directly to the activity's presenter field, without any null check.
 */
package com.renlario.juicebox.app_settings;

public final class AppSettingsActivity_MembersInjector
{
    public static void injectPresenter(AppSettingsActivity instance, UnitsPresenter presenter)
    {
        instance.presenter = presenter;
    }
}
