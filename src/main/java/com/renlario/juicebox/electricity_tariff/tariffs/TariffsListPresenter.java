/*
 * Contract that the list screen calls: selectTariff handles a tap on a row, and setTariffId hands
 * over the tariffs to show.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import com.renlario.juicebox.BasePresenter;
import com.renlario.juicebox.model.UtilityTariffs;

public interface TariffsListPresenter extends BasePresenter<TariffsListView> {

    void selectTariff(int position, TariffAdapter adapter);

    void setTariffId(UtilityTariffs tariffId);
}
