/*
 * Returns the module's WifiSetupView, throwing NullPointerException with a message when the module
 * holds null.
 */
package com.renlario.juicebox.wifiSetup.ble;

import dagger.internal.Preconditions;

public final class BleWiFiSetupModuleProvideFactory {
    public static WifiSetupView provideBleWiFiSetupPresenter(BleWiFiSetupModule instance) {
        return Preconditions.checkNotNull(instance.getPresenterHolder(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
