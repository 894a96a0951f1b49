/*
 * Contract between the details screen and its logic. The view forwards menu creation, user actions
 * and save events here; start, inherited from the base presenter type, begins loading.
 */
package com.renlario.juicebox.juicebox_details;

import android.view.Menu;

import com.renlario.juicebox.BasePresenter;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;

public interface JuiceBoxDetailsPresenter extends BasePresenter {
    boolean createOptionsMenu(Menu menu);

    /**
     * In the implementation this sets the flag that makes onContinue return to the previous
     * screen.
     */
    void markDirty();

    void onBoxDetailsRequested();

    void onBoxNameChanged(String oldName);

    /**
     * The implementation keeps the new charger and reloads the box list.
     */
    void onBoxUpdated(Charger box, Device user);

    void onCategoryChanged(String title);

    void onContinue();

    void onInputError(String message);

    /**
     * The tariff optimization section was tapped.
     */
    void onNewGarage();

    void onPostSave();

    void onRetry();

    void onSaveRequested();
}
