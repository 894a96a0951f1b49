/*
 * Supplies AppModule's RxBleClient to Dagger's object graph in two ways: get() on a factory bound
 * to one module, or the static provideRxBleClient. Both read the client from the module again on
 * every call.
 */
package com.renlario.juicebox;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.polidea.rxandroidble2.RxBleClient;

/**
 * Hands out the single instance AppModule holds. A null value throws NullPointerException.
 */
public final class AppModule_ProvideRxBleClientFactory implements Factory<RxBleClient> {
  private final AppModule module;

  public AppModule_ProvideRxBleClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RxBleClient get() {
    return Preconditions.checkNotNull(module.getRxBleClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Usable without building a factory; it checks the client the same way get() does.
   */
  public static RxBleClient provideRxBleClient(AppModule module) {
    RxBleClient rxBleClient = module.getRxBleClient();
    Preconditions.checkNotNull(rxBleClient, "Cannot return null from a non-@Nullable @Provides method");
    return rxBleClient;
  }
}
