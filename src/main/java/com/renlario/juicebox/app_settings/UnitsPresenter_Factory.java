/*
 * Builds a presenter from an untyped view. A view that is not a UnitsViewContract throws
 * ClassCastException.
 */
package com.renlario.juicebox.app_settings;

public final class UnitsPresenter_Factory
{
    public static UnitsPresenter newInstance(Object view)
    {
        return new UnitsPresenter((UnitsViewContract) view);
    }
}
