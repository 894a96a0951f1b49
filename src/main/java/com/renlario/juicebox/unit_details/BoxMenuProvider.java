/*
 * Builds a BoxSideMenu from the stored activity and listener, using the box menu array chosen by
 * the base class.
 */
package com.renlario.juicebox.unit_details;

import android.app.Activity;

import com.renlario.juicebox.model.Device;

import lib.sidemenu.view.SideMenu;

public class BoxMenuProvider extends BoxMenuBase {

    public BoxMenuProvider(Activity activity, SideMenuListener listener, Device box) {
        super(activity, listener, box);
    }

    public SideMenu createBoxMenu() {
        return new BoxSideMenu(activity, listener, getMenuArray());
    }

}
