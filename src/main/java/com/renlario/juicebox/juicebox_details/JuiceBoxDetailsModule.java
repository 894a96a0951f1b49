/*
 * Holds the view, charger, launch intent and unit collection for the details screen and turns them
 * into a presenter. The charger's phase-selection support picks the presenter class, and both
 * classes get the same four arguments.
 */
package com.renlario.juicebox.juicebox_details;

import android.content.Intent;

import com.renlario.juicebox.UnitCollection;
import com.renlario.juicebox.model.Charger;

public class JuiceBoxDetailsModule {
    private final JuiceBoxDetailsView view;
    private final Charger box;
    private final Intent intent;
    /**
     * Unit collection the presenter reads its list of boxes from.
     */
    private final UnitCollection repository;

    public JuiceBoxDetailsModule(JuiceBoxDetailsView view, Charger box,
                                 Intent intent, UnitCollection unitCollection) {
        this.view = view;
        this.intent = intent;
        this.box = box;
        this.repository = unitCollection;
    }

    /**
     * Boxes with phase selection get the extended presenter, all others the base one. It never returns null.
     */
    JuiceBoxDetailsPresenter createPresenter() {
        if (box.supportsPhaseSelection()) {
            return new ExtendedJuiceBoxDetailsPresenter(view, box, intent, repository);
        } else {
            return new JuiceBoxDetailsPresenterImpl(view, box, intent, repository);
        }
    }

}
