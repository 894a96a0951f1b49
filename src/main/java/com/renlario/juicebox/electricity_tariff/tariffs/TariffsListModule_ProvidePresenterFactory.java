/*
 * Gets a presenter from a TariffsListModule and fails with an error if the result is null. get()
 * does the same for the module given to the constructor, and TariffsListComponent calls the static
 * form.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TariffsListModule_ProvidePresenterFactory implements Factory<TariffsListPresenter> {
  public static TariffsListPresenter providePresenter(TariffsListModule instance) {
    TariffsListPresenter presenter = instance.providePresenter();
    Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }

  @Override
  public TariffsListPresenter get() {
    return providePresenter(module);
  }

  private final TariffsListModule module;

  public TariffsListModule_ProvidePresenterFactory(TariffsListModule module) {
    this.module = module;
  }
}
