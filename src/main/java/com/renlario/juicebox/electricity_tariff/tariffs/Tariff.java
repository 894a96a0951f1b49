/*
 * Serializable list entry for one selectable tariff. It holds the display name and a selected
 * flag, which the adapter draws and the presenter toggles.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

import java.io.Serializable;

public class Tariff implements Serializable {

    private String name;
    private boolean selected;

    public Tariff(String id, String name, String rate, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public void setRate(String rate) {

    }

    public void setId(String id) {

    }

    public void setLabel(String label) {

    }

    public String getName() {
        return name;
    }


    public boolean isSelected() {
        return selected;
    }

    /**
     * Called by the presenter's selectTariff loop, which clears every entry and then sets only the
     * tapped one.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
