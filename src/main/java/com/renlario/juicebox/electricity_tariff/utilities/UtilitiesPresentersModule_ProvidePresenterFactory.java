/*
 * Asks the module for a presenter and rejects a null return with a NullPointerException carrying
 * the given message, so the component never injects null.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import dagger.internal.Preconditions;

public final class UtilitiesPresentersModule_ProvidePresenterFactory {
  public static UtilitiesListPresenter providePresenter(UtilitiesPresentersModule instance) {
    return Preconditions.checkNotNull(instance.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
