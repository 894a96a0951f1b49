/*
 * Holds the view and the Charger data source handed in by the activity, and builds a new
 * UtilitiesListPresenterImpl from them each time providePresenter is called.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import com.renlario.juicebox.model.Charger;

public class UtilitiesPresentersModule {

    private UtilitiesListView view;
    private Charger dataSource;

    public UtilitiesPresentersModule(UtilitiesListView view, Charger dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    UtilitiesListPresenter providePresenter() {
        return new UtilitiesListPresenterImpl(view, dataSource);
    }
}
