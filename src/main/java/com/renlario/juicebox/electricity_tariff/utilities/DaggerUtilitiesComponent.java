/*
 * Wires a UtilitiesListActivity to its presenter. The Builder must receive a
 * UtilitiesPresentersModule before build. inject then asks that module for a presenter and stores
 * it in the activity's presenter field.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import dagger.internal.Preconditions;

public final class DaggerUtilitiesComponent implements UtilitiesComponent {
  private final UtilitiesPresentersModule utilitiesPresentersModule;

  private DaggerUtilitiesComponent(UtilitiesPresentersModule utilitiesPresentersModuleParam) {
    utilitiesPresentersModule = utilitiesPresentersModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(UtilitiesListActivity activity) {
    injectUtilitiesListActivity(activity);
  }

  private UtilitiesListActivity injectUtilitiesListActivity(UtilitiesListActivity instance) {
    // Each inject call gets a new presenter from the module. Nothing is cached here, so injecting
    // twice replaces the earlier instance.
    UtilitiesListActivity_MembersInjector.injectPresenter(instance, UtilitiesPresentersModule_ProvidePresenterFactory.providePresenter(utilitiesPresentersModule));
    return instance;
  }

  public static final class Builder {
    private UtilitiesPresentersModule utilitiesPresentersModule;

    private Builder() {
    }

    public Builder module(UtilitiesPresentersModule module) {
      this.utilitiesPresentersModule = Preconditions.checkNotNull(module);
      return this;
    }

    public UtilitiesComponent build() {
      // build throws if module was never called, so a built component always holds a module.
      Preconditions.checkBuilderRequirement(utilitiesPresentersModule, UtilitiesPresentersModule.class);
      return new DaggerUtilitiesComponent(utilitiesPresentersModule);
    }
  }
}
