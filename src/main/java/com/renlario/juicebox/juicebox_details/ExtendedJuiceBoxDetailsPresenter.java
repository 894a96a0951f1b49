/*
 * Presenter variant for boxes with phase selection: it overrides the two start hooks so the view
 * shows time zone settings as extras and the new-box intro in place of the setup steps.
 */
package com.renlario.juicebox.juicebox_details;

import android.content.Intent;

import com.renlario.juicebox.UnitCollection;
import com.renlario.juicebox.model.Charger;

public class ExtendedJuiceBoxDetailsPresenter
    extends JuiceBoxDetailsPresenterImpl {

    public ExtendedJuiceBoxDetailsPresenter(JuiceBoxDetailsView view, Charger box, Intent intent,
        UnitCollection unitCollection) {
        super(view, box, intent, unitCollection);
    }

    @Override
    protected void loadExtras() {
        view.showTimeZoneSettings();
    }

    @Override
    protected void loadBoxFeatures() {
        view.showNewBoxIntro();
    }
}
