/*
 * Carries the display name and a mutable selected flag for one row of the utilities list, and is
 * Serializable. The presenter changes the flag in place when a row is tapped.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

import java.io.Serializable;

public class UtilitiesItem implements Serializable {

    private String name;
    private boolean selected;

    public UtilitiesItem(String id, String name,boolean selected){
        this.name = name;
        this.selected =selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
