/*
 * Calls the presenter's bindView so that the presenter registers itself with its own view.
 */
package com.renlario.juicebox.app_settings;

public final class UnitsPresenter_MembersInjector
{
    public static void injectBindView(UnitsPresenter instance)
    {
        instance.bindView();
    }
}
