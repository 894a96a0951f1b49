/*
 * Callback invoked with the Facility value that was selected.
 */
package com.renlario.juicebox;

public interface FacilityListener
{
    public void onFacilitySelected(Facility facility);
}
