/*
 * Screen operations the details presenter drives: showing lists, settings, dialogs, errors and
 * hints, building the options menu, and finishing or reloading. The presenter holds it as a field
 * and calls it from start, save and continue.
 */
package com.renlario.juicebox.juicebox_details;

import android.view.Menu;

import com.renlario.juicebox.LoadingView;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;

import java.util.ArrayList;

public interface JuiceBoxDetailsView extends LoadingView<JuiceBoxDetailsPresenter> {
    void showBoxes(ArrayList<Charger> boxes);

    void showSettings(Device user);

    void showSerial(String serial);

    void showTitle(String title);

    void showBoxInfo();

    void showPlaceholder();

    /**
     * The result is handed back as the menu-creation result for existing boxes.
     */
    boolean prepareMenu(Menu menu);

    void inflateMenu(Menu menu);

    void showError(Exception exception);

    void showChargeSettings();

    void showTimeZoneSettings();

    void showSetupSteps();

    void showNewBoxIntro();

    void showNewBoxDialog();

    void showMessage(String message);

    void returnToPreviousScreen();

    /**
     * The presenter calls this when the energy meter lacks the time-zone command.
     */
    void finishWithResult();

    void finishView();

    void onNewGarage();

    void openUtilitiesList();

    void showInsertZipHint();

    void reload();
}
