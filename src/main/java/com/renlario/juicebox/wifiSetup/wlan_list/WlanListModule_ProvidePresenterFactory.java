/*
 * Dagger Factory that hands out WLAN list presenters from a WlanListModule. get delegates to the
 * static provideWlanPresenter, which asks the module and refuses a null result.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WlanListModule_ProvidePresenterFactory implements Factory<WLANListPresenter> {
    private final WlanListModule module;

    public WlanListModule_ProvidePresenterFactory(WlanListModule module) {
        this.module = module;
    }

    @Override
    public WLANListPresenter get() {
        return provideWlanPresenter(module);
    }

    public static WLANListPresenter provideWlanPresenter(WlanListModule wlanListModule) {
        WLANListPresenter wLANListPresenterProvidePresenter = wlanListModule.providePresenter();
        // A null presenter makes this throw a NullPointerException with the message below instead
        // of being returned.
        Preconditions.checkNotNull(wLANListPresenterProvidePresenter,
                "Cannot return null from a non-@Nullable @Provides method");
        return wLANListPresenterProvidePresenter;
    }
}
