/*
 * Lists what the utilities presenter can ask of its screen beyond the shared loading view: an
 * empty state, the rows, a redraw after selection changes, and opening one utility's tariffs.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import com.renlario.juicebox.LoadingView;
import com.renlario.juicebox.model.UtilityTariffs;

import java.util.ArrayList;

public interface UtilitiesListView extends LoadingView<UtilitiesListPresenter> {

    void showEmptyState();

    void showUtilities(ArrayList<UtilitiesItem> items);

    void refreshList(TariffListAdapter adapter);

    void openTariff(UtilityTariffs tariff);
}
