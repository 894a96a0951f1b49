/*
 * Shows the charger's time-of-use tariff setting on a ScheduleView. It reads and writes the flag
 * through the Charger repository with async callbacks, mirrors it onto the view's switch, and
 * applies one of three display states. The callbacks and the inner state classes share the view
 * and the cached touEnabled flag, and they all call the view directly. StateSelector picks the
 * state from what the view reports, not from touEnabled, so each apply call runs after the view
 * has been updated. dropView nulls the view, and callbacks that finish after that are ignored.
 */
package com.renlario.juicebox.schedule;

import com.renlario.juicebox.model.ChargeSchedule;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.util.TaskResult;

public class SchedulePresenterImpl implements SchedulePresenter {
    private Charger repository;
    private ScheduleView view;
    /**
     * Null until the flag is first fetched, toggled successfully or forced off by a custom
     * schedule; loadSchedule(schedule) fetches only while it is null.
     */
    private Boolean touEnabled = null;

    public SchedulePresenterImpl(ScheduleView view, Charger repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void showContent() {
        if (view != null) {
            view.showContent();
        }
    }

    @Override
    public void dropView() {
        view = null;
    }

    public void loadSchedule() {
        if (view != null) {
            view.showLoadingIndicator();
        }
        if (repository == null) {
            return;
        }

        // The loading indicator is hidden only inside this callback; a null result or a dropped
        // view skips everything, including the touEnabled update.
        repository.fetchTariffFlag(new TaskResult.ResultCallback<Boolean>() {
            @Override
            public void onComplete(TaskResult<Boolean> result) {
                if (result == null || view == null) {
                    return;
                }
                view.hideLoadingIndicator();
                // On failure the state is still chosen from the view's current switch values
                // before the error is shown, and touEnabled keeps its old value.
                if (result.getException() != null) {
                    new StateSelector().apply(); // select current state
                    view.showErrorMessage(result.getException().getLocalizedMessage());
                    return;
                }

                touEnabled = result.getValue();
                view.setTouSwitch(touEnabled);

                new StateSelector().apply(); // select current state
            }
        });
    }

    /**
     * Needs a non-null view. Example: a custom schedule sets touEnabled to false, so the switch is
     * turned off and the state applied with no fetch; a non-custom schedule before any fetch
     * triggers loadSchedule().
     */
    @Override
    public void loadSchedule(ChargeSchedule schedule) {

        view.showSchedule(schedule);
        if (schedule.custom) {
            touEnabled = false;
        }

        if (touEnabled == null) {
            // schedule not loaded yet
            loadSchedule();
        } else {
            view.setTouSwitch(touEnabled);
            new StateSelector().apply(); // select current state
        }

    }

    @Override
    public void start() {

    }

    @Override
    public void takeView(ScheduleView view) {
        this.view = view;
    }

    @Override
    public void showSchedule(ChargeSchedule schedule) {
        view.showSchedule(schedule);

        new StateSelector().apply(); // select current state
    }

    @Override
    public void showCurrentBoxTime(final boolean enabled) {
        if (view != null) {
            view.showLoadingIndicator();
        }
        if (repository == null) {
            return;
        }

        repository.setTariffEnabled(enabled, new TaskResult.ResultCallback<Boolean>() {
            @Override
            public void onComplete(TaskResult<Boolean> result) {
                if (result == null || view == null) {
                    return;
                }
                view.hideLoadingIndicator();
                if (result.getException() != null) {
                    // A failed change puts the switch back to its earlier position, e.g. enabled
                    // true failing calls setTouSwitch(false); touEnabled is left unchanged.
                    view.setTouSwitch(!enabled);
                    // The null check comes first because comparing a null boxed code with 3104
                    // would throw on unboxing; that code shows the project error instead of the
                    // message.
                    if (result.getCode() != null && result.getCode() == 3104) {
                        view.showProjectError();
                        return;
                    }
                    view.showErrorMessage(result.getException().getLocalizedMessage());
                    return;
                }

                touEnabled = enabled;
                new StateSelector().apply(); // select current state
            }
        });
    }

    /**
     * checks form state and decides which state should be applied
     */
    public class StateSelector implements ScheduleState {

        private ScheduleState state;

        /**
         * Reads the view at construction, so the view must be non-null. isTouEnabled wins over the
         * switch: enabled gives TouOnState, not enabled but checked gives ChargeByState, and
         * neither gives TouOffState.
         */
        public StateSelector() {
            if (view.isTouEnabled()) {
                state = new TouOnState();
            } else if (view.isTouSwitchChecked()) {
                state = new ChargeByState();
            } else {
                state = new TouOffState();
            }
        }

        @Override
        public void apply() {
            state.apply();
        }
    }

    private interface ScheduleState {
        void apply();
    }

    /**
     * no options available, no schedule
     */
    public class TouOffState implements ScheduleState {
        @Override
        public void apply() {
            view.setStateDescription(false);
            view.setRowVisibility("tou", false);
            view.hideChargeByAndHeader();
            view.showCurrentBoxTime(false);
            view.refreshMenu();
        }
    }

    /**
     * show charge by options
     */
    public class ChargeByState implements ScheduleState {
        @Override
        public void apply() {
            view.showOnStateDescription();
            view.setRowVisibility("tou", false);
            view.setRowVisibility("header", true);
            view.setRowVisibility("chargeby", true);
        }
    }

    /**
     * show available schedules
     */
    public class TouOnState implements ScheduleState {
        @Override
        public void apply() {
            view.setStateDescription(true);
            view.setRowVisibility("tou", true);
            view.setRowVisibility("header", true);
            view.showCurrentBoxTime(true);
            view.refreshMenu();
        }
    }

}
