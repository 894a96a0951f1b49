/*
 * Callback for a side menu item, identified by its resource id.
 */
package com.renlario.juicebox.unit_details;

public interface SideMenuListener {
    void onItemSelected(int itemResId);
}
