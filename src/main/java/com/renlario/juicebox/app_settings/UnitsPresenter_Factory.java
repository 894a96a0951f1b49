package com.renlario.juicebox.app_settings;

import dagger.internal.Factory;

public final class UnitsPresenter_Factory implements Factory<UnitsPresenter>
{
    public static UnitsPresenter newInstance(Object view)
    {
        // Throws ClassCastException if the argument is not a UnitsViewContract.
        return new UnitsPresenter((UnitsViewContract) view);
    }
}
