package com.renlario.juicebox;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import g.i.a.d0;

/**
 * Hands out the single instance AppModule holds. A null value throws NullPointerException.
 */
public final class AppModule_ProvideIonFactory implements Factory<d0> {
  private final AppModule module;

  public AppModule_ProvideIonFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public d0 get() {
    return Preconditions.checkNotNull(module.getIon(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static d0 provideIon(AppModule module) {
    d0 ion = module.getIon();
    Preconditions.checkNotNull(ion, "Cannot return null from a non-@Nullable @Provides method");
    return ion;
  }
}
