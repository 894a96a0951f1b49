/*
 * Holds the view and repository passed in by the activity, and builds a new
 * TariffsListPresenterImpl from them on each providePresenter call.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import com.renlario.juicebox.model.Charger;

public class TariffsListModule {

    private TariffsListView view;
    private Charger repository;

    public TariffsListModule(TariffsListView view, Charger repository) {
        this.view = view;
        this.repository = repository;
    }

    TariffsListPresenter providePresenter() {
        return new TariffsListPresenterImpl(view, repository);
    }
}
