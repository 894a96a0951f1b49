/*
 * Wires a TariffsListActivity to its presenter. The Builder requires a TariffsListModule and build
 * creates the component. inject then asks the module for a presenter and stores it on the
 * activity. Each inject call builds a new presenter, because providePresenter constructs one every
 * time.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import dagger.internal.Preconditions;

public final class TariffsListComponent implements TariffsListInjector {
    private final TariffsListModule tariffsListModule;

    private TariffsListComponent(TariffsListModule tariffsListModule) {
        this.tariffsListModule = tariffsListModule;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(TariffsListActivity tariffsListActivity) {
        injectTariffsListActivity(tariffsListActivity);
    }

    private TariffsListActivity injectTariffsListActivity(TariffsListActivity instance) {
        TariffsListActivity_MembersInjector.injectPresenter(instance, TariffsListModule_ProvidePresenterFactory.providePresenter(tariffsListModule));
        return instance;
    }

    public static final class Builder {
        private TariffsListModule tariffsListModule;

        private Builder() {
        }

        public Builder tariffsListModule(TariffsListModule tariffsListModule) {
            // A null module is rejected at once, not later in build.
            this.tariffsListModule = Preconditions.checkNotNull(tariffsListModule);
            return this;
        }

        public TariffsListInjector build() {
            // Fails if tariffsListModule was never called, so the module must be set before build.
            Preconditions.checkBuilderRequirement(tariffsListModule, TariffsListModule.class);
            return new TariffsListComponent(tariffsListModule);
        }
    }
}
