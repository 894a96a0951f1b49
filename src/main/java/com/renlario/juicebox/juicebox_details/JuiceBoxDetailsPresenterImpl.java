/*
 * Presenter for the box details screen. start runs two overridable hooks, chooses between charge
 * settings and finishing, loads user info and the box list, then shows the new-box dialog and zip
 * hint if the launch intent asked for them. The box list and the new-box and saved flags drive
 * where save and continue lead. Subclasses change only the two hooks.
 */
package com.renlario.juicebox.juicebox_details;

import android.content.Intent;
import android.view.Menu;

import com.renlario.juicebox.UnitCollection;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.network.ServerApi;
import com.renlario.juicebox.util.TaskResult;

import java.util.ArrayList;

public class JuiceBoxDetailsPresenterImpl implements JuiceBoxDetailsPresenter {
    private final UnitCollection repository;
    protected JuiceBoxDetailsView view;

    private Charger box;
    /**
     * Read from the "box.new" intent extra; false when the extra is absent.
     */
    private Boolean isNewBox = false;
    private boolean insertingZip = false;
    /**
     * Stays null until start or onBoxUpdated loads it, so onContinue must not run before one of
     * them.
     */
    private ArrayList<Charger> boxes;
    /**
     * Set only by markDirty; when true, onContinue returns to the previous screen even for a new
     * box.
     */
    private Boolean saved = false;

    public JuiceBoxDetailsPresenterImpl(JuiceBoxDetailsView view, Charger box, Intent intent, UnitCollection unitCollection) {
        this.view = view;
        this.box = box;
        this.isNewBox = intent.getBooleanExtra("box.new", false);
        this.insertingZip = intent.getBooleanExtra("insert_zip", false);

        this.repository = unitCollection;
    }

    private void loadBoxes() {
        boxes = repository.getUnits();
    }

    /**
     * Uses the cached current user when present; otherwise fetches it and the callback shows
     * either the error or the settings.
     */
    private void loadBoxInfo() {
        if (box.getCurrentUser() == null) {
            box.fetchInfo(new TaskResult.ResultCallback<Device>() {
                @Override
                public void onComplete(TaskResult<Device> taskResult) {
                    if (taskResult.getException() != null) {
                        view.showError(taskResult.getException());
                    } else {
                        view.showSettings(taskResult.getValue());
                    }
                }
            });
        } else {
            view.showSettings(box.getCurrentUser());
        }
    }

    /**
     * Charge settings appear only if the energy meter supports the time-zone command; otherwise
     * the screen finishes with a result.
     */
    private void showChargeOrTimeZones() {
        if (box.getEnergyMeter().supportsCommand(ServerApi.ApiCommand.GET_TIME_ZONES)) {
            view.showChargeSettings();
        } else {
            view.finishWithResult();
        }

    }

    @Override
    public void onBoxDetailsRequested() {
        view.showBoxInfo();
    }

    @Override
    public void onSaveRequested() {
        // A new box shows the box list; an existing one shows a placeholder.
        if (isNewBox) {
            view.showBoxes(boxes);
        } else {
            view.showPlaceholder();
        }
    }

    @Override
    public void onPostSave() {
        view.finishView();
    }


    @Override
    public boolean createOptionsMenu(Menu menu) {
        // For existing boxes the view decides and its return value is passed on; new boxes always
        // inflate the menu.
        if (!isNewBox) {
            return view.prepareMenu(menu);
        }
        view.inflateMenu(menu);
        return true;
    }

    @Override
    public void onBoxUpdated(Charger box, Device user) {
        this.box = box;
        loadBoxes();
    }

    @Override
    public void onBoxNameChanged(String oldName) {
        this.view.showSerial(oldName);
    }

    @Override
    public void onCategoryChanged(String title) {
        view.showTitle(title);
    }

    @Override
    public void onInputError(String errorMessage) {
        view.showMessage(errorMessage);
    }

    @Override
    public void onNewGarage() {
        view.openUtilitiesList();
    }

    @Override
    public void markDirty() {
        saved = true;
    }

    @Override
    public void onRetry() {
        view.reload();
    }

    @Override
    public void onContinue() {
        // Example: a new, unsaved box with an empty list goes to the view's new-garage flow, and
        // with two boxes it shows the list. Any saved or existing box returns to the previous
        // screen.
        if (isNewBox && !saved) {
            if (boxes.size() == 0) {
                view.onNewGarage();
            } else {
                view.showBoxes(boxes);
            }
        } else {
            view.returnToPreviousScreen();
        }
    }

    @Override
    public void start() {
        // The hooks run first so a subclass's extras and feature screen are shown before the
        // charge settings and user info.
        loadExtras();
        loadBoxFeatures();
        showChargeOrTimeZones();
        loadBoxInfo();
        loadBoxes();
        if (isNewBox) {
            view.showNewBoxDialog();
        }
        if (insertingZip) {
            view.showInsertZipHint();
        }
    }

    /**
     * Hook run during start; the extended presenter shows the new-box intro here instead.
     */
    protected void loadBoxFeatures() {
        view.showSetupSteps();
    }

    /**
     * Empty hook run first in start; subclasses add extra screens here.
     */
    protected void loadExtras() {
    }

    @Override
    public void takeView(Object view) {

    }

    @Override
    public void dropView() {

    }

}
