/*
 * Gives access to an ArrayList of Charger units.
 */
package com.renlario.juicebox;

import java.util.ArrayList;

import com.renlario.juicebox.model.Charger;

public interface UnitCollection
{
    public ArrayList<Charger> getUnits();
}
