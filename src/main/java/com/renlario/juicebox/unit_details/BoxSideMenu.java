/*
 * A SideMenu with no shadow or scaling that stacks the top items, one box-specific array and the
 * app items.
 */
package com.renlario.juicebox.unit_details;

import android.app.Activity;

import com.renlario.juicebox.R;

import lib.sidemenu.view.SideMenu;

public class BoxSideMenu extends SideMenu {

    public BoxSideMenu(Activity activity, SideMenuListener listener,
                       int menuArray) {
        super(activity, listener, menuArray);
    }

    private int getBoxMenuArray() {
        return menuArray;
    }

    @Override
    protected void buildMenu() {
        setShadowVisible(false);

        setScaleValue(0.0f);

        attachToActivity(getActivity());
        // Items appear in call order: top items, then the box array, then the app items.
        addMenuItems(R.array.side_top_menu_items);
        addMenuItems(getBoxMenuArray());
        addMenuItems(R.array.side_app_menu_items);

        setSwipeDirectionDisable(0);
    }

}
