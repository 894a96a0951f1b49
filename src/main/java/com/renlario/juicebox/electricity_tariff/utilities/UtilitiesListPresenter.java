/*
 * Adds the two actions of the utilities screen to the shared presenter contract: loading the list
 * and handling a tapped row.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import com.renlario.juicebox.BasePresenter;

public interface UtilitiesListPresenter extends BasePresenter<UtilitiesListView> {

    void loadTariffs();

    void selectUtility(int position, TariffListAdapter adapter);
}
