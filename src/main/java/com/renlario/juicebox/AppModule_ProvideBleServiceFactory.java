/*
 * Supplies AppModule's BLE Wi-Fi setup controller through Dagger's Factory, either via get on a
 * stored module or via the static provideBleService. Both run the value through checkNotNull, so a
 * null from the module throws instead of being injected.
 */
package com.renlario.juicebox;

import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideBleServiceFactory implements Factory<BleWiFiSetupController> {
  private final AppModule module;

  public AppModule_ProvideBleServiceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BleWiFiSetupController get() {
    return Preconditions.checkNotNull(module.getBleService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BleWiFiSetupController provideBleService(AppModule module) {
    BleWiFiSetupController bleService = module.getBleService();
    Preconditions.checkNotNull(bleService, "Cannot return null from a non-@Nullable @Provides method");
    return bleService;
  }
}
