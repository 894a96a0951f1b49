package com.renlario.juicebox;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.polidea.rxandroidble2.RxBleClient;

/**
 * Hands out the single instance AppModule holds. A null value throws NullPointerException.
 */
public final class AppModule_ProvideIonFactory implements Factory<RxBleClient> {
  private final AppModule module;

  public AppModule_ProvideIonFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RxBleClient get() {
    return Preconditions.checkNotNull(module.getIon(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxBleClient provideIon(AppModule module) {
    RxBleClient ion = module.getIon();
    Preconditions.checkNotNull(ion, "Cannot return null from a non-@Nullable @Provides method");
    return ion;
  }
}
