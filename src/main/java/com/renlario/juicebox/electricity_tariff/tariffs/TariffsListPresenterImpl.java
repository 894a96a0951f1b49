/*
 * Turns a UtilityTariffs value into display entries and marks the one that matches the current
 * user's tariff as selected. On a tap it saves the chosen tariff through the Charger repository.
 * The view is dropped and taken again as the activity pauses and resumes. A save result that
 * arrives while no view is held is parked in pendingResult and pendingCallback, and takeView
 * replays it. setTariffId must run before selectTariff, because the save reads the stored
 * tariffId.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.UtilityTariffs;
import com.renlario.juicebox.util.TaskResult;

import java.util.ArrayList;

public class TariffsListPresenterImpl implements TariffsListPresenter {

    private TariffsListView view;
    private Charger repository;
    /**
     * Set together with pendingCallback only when a result arrives with no view, and cleared
     * together by the next takeView that gets a view.
     */
    private TaskResult<Boolean> pendingResult;
    private TaskResult.ResultCallback<Boolean> pendingCallback;

    public TariffsListPresenterImpl(TariffsListView view, Charger repository) {
        this.view = view;
        this.repository = repository;
    }

    private boolean isSelectedTariff(String tariffId) {
        // Selected only when there is a current user with a tariff whose id equals tariffId.
        // tariffId itself must not be null.
        return repository.getCurrentUser() != null
                && repository.getCurrentUser().tariff != null
                && tariffId.equals(repository.getCurrentUser().tariff.getTariffId());
    }

    UtilityTariffs tariffId;

    @Override
    public void start() {

    }

    @Override
    public void dropView() {
        view = null;
    }

    @Override
    public void takeView(TariffsListView view) {
        this.view = view;
        // Both fields are cleared before the callback runs, so the parked result is delivered
        // once.
        if (view != null && pendingResult != null) {
            TaskResult<Boolean> result = pendingResult;
            TaskResult.ResultCallback<Boolean> callback = pendingCallback;
            pendingResult = null;
            pendingCallback = null;
            callback.onComplete(result);
        }
    }

    @Override
    public void setTariffId(UtilityTariffs tariffId) {
        this.tariffId = tariffId;
        // Without a view or repository nothing is shown, but the tariffs are still stored for a
        // later save.
        if (view != null && repository != null) {
            view.hideLoadingIndicator();
            // A null value and an empty tariff list both end in the unavailable message.
            if (tariffId == null) {
                view.showUnavailable();
            } else  if (tariffId.getTariffs().size() == 0) {
                view.showUnavailable();
            } else {
                ArrayList<Tariff> tariffs = new ArrayList<>();
                for (com.renlario.juicebox.model.Tariff item : tariffId.getTariffs()) {
                    tariffs.add(toTariff(item));
                }
                view.showTariffs(tariffs);
            }
        }

    }

    private Tariff toTariff(com.renlario.juicebox.model.Tariff item) {
        // The entry's name comes from getTariffName and its selected flag from isSelectedTariff.
        Tariff result = new Tariff(
                item.getTariffId(),
                item.getTariffName(),
                item.getCurrencyIsoCode(),
                isSelectedTariff(item.getTariffId()));
        result.setId(item.getExternalId());
        result.setRate(item.getUom());
        result.setLabel(item.getProviderId());
        return result;
    }


    @Override
    public void selectTariff(int position, TariffAdapter adapter) {

        // Clears every flag and sets only the tapped one, so at most one entry is selected. For
        // example, with three entries and position 1 the flags end as false, true, false.
        for (int i = 0; i <= adapter.getTariffs().size() - 1; i++) {

            adapter.getTariffs().get(i).setSelected(false);

            if (i == position && adapter.getTariffs().get(i).isSelected() == false) {
                adapter.getTariffs().get(i).setSelected(true);
            }

        }
        if (adapter.getTariffs().get(position).isSelected())
            adapter.getTariffs().get(position);

        // The list is redrawn right away, before the save finishes, so the new choice shows while
        // the request runs.
        if (view != null)
            view.refreshList(adapter);

        // The position indexes tariffId's list directly. This relies on setTariffId having built
        // the displayed list in the same order.
        updateTariff(position);
    }

    private void updateTariff(int position) {
        if (view != null)
            view.showLoadingIndicator();

        repository.setTariff(tariffId.getUtility(), tariffId.getTariffs().get(position), new TaskResult.ResultCallback<Boolean>() {
            @Override
            public void onComplete(TaskResult<Boolean> result) {
                // The view may have been dropped while the request was running. The result is then
                // kept until a view is taken again.
                if (view == null) {
                    pendingResult = result;
                    // this is the anonymous callback itself, so takeView reruns this same method
                    // with the parked result.
                    pendingCallback = this;
                    return;
                }
                // An exception with a localized message shows that message; an exception without
                // one shows the unavailable text. Success ends the screen through
                // finishWithResult.
                view.hideLoadingIndicator();
                if (result.getException() != null) {
                    if (result.getException().getLocalizedMessage() != null) {
                        view.showErrorMessage(result.getException().getLocalizedMessage());
                    } else {
                        view.showUnavailable();
                    }
                } else {
                    view.finishWithResult();
                }
            }
        });
    }

}
