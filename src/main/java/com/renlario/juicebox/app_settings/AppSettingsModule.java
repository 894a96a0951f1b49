/*
 * Holds the view passed in at construction and returns it to the component as the view the
 * presenter is built for.
 */
package com.renlario.juicebox.app_settings;

public class AppSettingsModule
{
    private UnitsViewContract view;

    public AppSettingsModule(UnitsViewContract view)
    {
        this.view = view;
    }

    UnitsViewContract getView()
    {
        return view;
    }
}
