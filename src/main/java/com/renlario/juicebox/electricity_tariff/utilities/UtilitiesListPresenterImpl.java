/*
 * Loads a charger's utility tariffs, sorts them, turns them into list rows and drives the
 * UtilitiesListView. The tariffs field keeps the sorted list so that selectUtility can map a
 * tapped row's position back to the same UtilityTariffs. If the view is dropped while a load is
 * running, the result and callback are parked in pendingResult and pendingCallback. takeView
 * replays them once a view is attached again.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.UtilityTariffs;
import com.renlario.juicebox.util.TaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UtilitiesListPresenterImpl implements UtilitiesListPresenter {

    private UtilitiesListView view;
    private Charger charger;
    private TaskResult<List<UtilityTariffs>> pendingResult;
    private TaskResult.ResultCallback<List<UtilityTariffs>> pendingCallback;
    /**
     * Sorted by utility name and kept in the same order as the rows given to the view.
     * selectUtility indexes it by row position, so it must not be reordered between loading and a
     * tap.
     */
    List<UtilityTariffs> tariffs;

    public UtilitiesListPresenterImpl(UtilitiesListView view, Charger charger) {
        this.view = view;
        this.charger = charger;
    }

    @Override
    public void dropView() {
        this.view = null;
    }

    @Override
    public void loadTariffs() {
        // Without a view or a charger, nothing is loaded and no indicator is shown.
        if(view == null || charger == null) {
            return;
        }

        view.showLoadingIndicator();

        charger.getUtilityTariffs(new TaskResult.ResultCallback<List<UtilityTariffs>>() {
            @Override
            public void onComplete(TaskResult<List<UtilityTariffs>> result) {
                // If the view was dropped while loading, the result is kept until a view is taken
                // again.
                if(view == null) {
                    pendingResult = result;
                    pendingCallback = this;
                    return;
                }

                view.hideLoadingIndicator();
                // Results are handled in this order. A null result, or an exception without a
                // message, gives the empty state. An exception with a message goes to
                // showErrorMessage. An empty value list also gives the empty state.
                if (result == null) {
                    view.showEmptyState();
                } else if (result.getException() != null && result.getException().getLocalizedMessage() != null) {
                    view.showErrorMessage(result.getException().getLocalizedMessage());
                } else if (result.getException() != null) {
                    view.showEmptyState();
                } else {
                    int count = result.getValue().size();

                    if (count == 0) {
                        view.showEmptyState();
                        return;
                    }

                    tariffs = result.getValue();
                    // Utilities are sorted in place by name with String.compareTo, which is
                    // case-sensitive: "Zeta" sorts before "alpha".
                    Collections.sort(tariffs, (utility, t1) -> utility.getUtility().getUtilityName().compareTo(t1.getUtility().getUtilityName()));
                    ArrayList<UtilitiesItem> utilities = new ArrayList<>();

                    {
                        for(UtilityTariffs item: tariffs) {
                            // Each utility's own tariffs are sorted by name in place, so the
                            // UtilityTariffs later passed to openTariff already holds them in that
                            // order.
                            Collections.sort(item.getTariffs(), (tariff, t2) -> tariff.getTariffName().compareTo(t2.getTariffName()));
                            // A row starts out selected only when its utility id equals the
                            // current user's utility id.
                            if(isSelected(item.getUtility().getUtilityId())) {
                                utilities.add(new UtilitiesItem(item.getUtility().getUtilityId(),item.getUtility().getUtilityName(),true));
                            } else {
                                utilities.add(new UtilitiesItem(item.getUtility().getUtilityId(),item.getUtility().getUtilityName(),false));
                            }
                        }
                    }

                    view.showUtilities(utilities);
                }
            }
        });
    }

    private boolean isSelected(String id) {
        // If either the current user or its utility is absent, no row is marked selected.
        if(charger.getCurrentUser() != null && charger.getCurrentUser().utility != null) {
            if(id.equals(charger.getCurrentUser().utility.getUtilityId()))
              return true;
        }
        return false;
    }

    @Override
    public void start() {}

    @Override
    public void takeView(UtilitiesListView view) {
        this.view = view;
        // Both pending fields are cleared before the replay, so the parked result is delivered
        // only once.
        if (view != null && pendingResult != null) {
            TaskResult<List<UtilityTariffs>> result = pendingResult;
            TaskResult.ResultCallback<List<UtilityTariffs>> callback = pendingCallback;
            pendingResult = null;
            pendingCallback = null;
            callback.onComplete(result);
        }
    }

    @Override
    public void selectUtility(int position, TariffListAdapter adapter) {

        // Every row is cleared and only the tapped position is set, so exactly one row ends up
        // selected.
        for(int i = 0; i<=(adapter.getItems().size()-1); i++){
            adapter.getItems().get(i).setSelected(false);

            if(i == position) {
                if(!adapter.getItems().get(i).isSelected()) {
                    adapter.getItems().get(i).setSelected(true);
                }
            }
        }

        if(adapter.getItems().get(position).isSelected()) {
            UtilitiesItem item = adapter.getItems().get(position);
        }

        // view is used without a null check. Taps reach this method from the activity's list,
        // which holds the view from onResume to onPause.
        view.refreshList(adapter);
        // tariffs.get(position) relies on tariffs being in the same order as the rows built by
        // loadTariffs.
        view.openTariff(tariffs.get(position));
    }
}
