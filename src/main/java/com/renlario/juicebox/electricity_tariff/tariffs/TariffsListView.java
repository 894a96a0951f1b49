/*
 * What the presenter can ask the list screen to do beyond the methods inherited from LoadingView:
 * show entries, redraw them, report that they are unavailable, or finish.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import com.renlario.juicebox.LoadingView;

import java.util.ArrayList;

public interface TariffsListView extends LoadingView<TariffsListPresenter> {

    void showTariffs(ArrayList<Tariff> tariffs);

    void finishWithResult();

    void refreshList(TariffAdapter adapter);

    void showUnavailable();

}
