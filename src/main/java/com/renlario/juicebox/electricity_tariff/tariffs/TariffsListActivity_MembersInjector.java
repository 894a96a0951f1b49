/*
 * Sets the activity's presenter field from a Provider. TariffsListComponent also calls the static
 * injectPresenter directly, passing a presenter built by the module instead of one from a
 * Provider.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TariffsListActivity_MembersInjector implements MembersInjector<TariffsListActivity> {
    @Override
    public void injectMembers(TariffsListActivity instance) {
        injectPresenter(instance, presenter.get());
    }

    public static void injectPresenter(TariffsListActivity instance, TariffsListPresenter presenter) {
        instance.presenter = presenter;
    }

    private final Provider<TariffsListPresenter> presenter;

    public TariffsListActivity_MembersInjector(Provider<TariffsListPresenter> presenter) {
        this.presenter = presenter;
    }
}
