/*
 * Gets the module's view for the presenter. If the module holds null, it throws a
 * NullPointerException with the given message.
 */
package com.renlario.juicebox.app_settings;

import dagger.internal.Preconditions;

public final class AppSettingsModule_ProvideViewFactory
{
    public static UnitsViewContract provideView(AppSettingsModule instance)
    {
        UnitsViewContract proxyProvideView = instance.getView();
        return Preconditions.checkNotNull(proxyProvideView, "Cannot return null from a non-@Nullable @Provides method");
    }
}
