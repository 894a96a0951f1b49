/*
 * Receives a detail fragment to set up once it is attached.
 */
package com.renlario.juicebox.unit_details;

public interface FragmentListener {
    void onFragmentAttached(UnitDetailFragment detailFragment);
}
