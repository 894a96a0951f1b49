/*
 * Supplies a WlanEditPasswordPresenter from a module, either through get on an instance or through
 * the static providePresenter. Both paths ask the module for a new presenter on each call.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WlanEditPasswordModuleProvidePresenterFactory implements Factory<WlanEditPasswordPresenter> {
    private final WlanEditPasswordModule module;

    public WlanEditPasswordModuleProvidePresenterFactory(WlanEditPasswordModule module) {
        this.module = module;
    }

    @Override
    public WlanEditPasswordPresenter get() {
        return providePresenter(module);
    }

    public static WlanEditPasswordPresenter providePresenter(WlanEditPasswordModule instance) {
        // A null from createPresenter throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
