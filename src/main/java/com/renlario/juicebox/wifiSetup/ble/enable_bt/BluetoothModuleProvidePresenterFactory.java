/*
 * Returns the module's EnableBtView, throwing NullPointerException with a message when the module
 * holds null.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt;

import dagger.internal.Preconditions;

public final class BluetoothModuleProvidePresenterFactory {
    public static EnableBtView providePresenter(BluetoothModule instance) {
        return Preconditions.checkNotNull(instance.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
