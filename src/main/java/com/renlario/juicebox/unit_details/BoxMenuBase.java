/*
 * Holds the activity, listener and device shared by box menu builders, and chooses which box menu
 * item array to use.
 */
package com.renlario.juicebox.unit_details;

import android.app.Activity;

import com.renlario.juicebox.R;
import com.renlario.juicebox.model.Device;

public class BoxMenuBase {

    protected final Activity activity;
    protected final SideMenuListener listener;
    protected final Device box;

    public BoxMenuBase(Activity activity, SideMenuListener listener, Device box) {
        this.activity = activity;
        this.listener = listener;
        this.box = box;
    }

    /**
     * A null box counts like one without an effective minimal charge.
     */
    public int getMenuArray() {
        if (box != null && box.hasEffectiveMinimalCharge()) {
            return R.array.side_box_menu_items;
        }
        return R.array.side_box_menu_items_without_min_charge;
    }

}
