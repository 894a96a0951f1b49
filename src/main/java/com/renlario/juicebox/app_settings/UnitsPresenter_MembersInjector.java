package com.renlario.juicebox.app_settings;

import dagger.MembersInjector;

public final class UnitsPresenter_MembersInjector implements MembersInjector<UnitsPresenter>
{
    public static void injectBindView(UnitsPresenter instance)
    {
        // Links the view back to the new presenter right after construction.
        instance.bindView();
    }
}
