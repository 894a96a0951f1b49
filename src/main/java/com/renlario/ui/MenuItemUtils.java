/*
 * Enables or disables a menu item and greys its icon to match, mutating the icon first so the gray
 * filter stays on this copy rather than on shared drawable state; an item without an icon only
 * changes its enabled state.
 */
package com.renlario.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuItemUtils {
    public static void setMenuItemDisabled(MenuItem item, boolean disabled){
        item.setEnabled(!disabled);
        Drawable icon = item.getIcon();
        if (icon == null) return;
        icon = icon.mutate();
        if(disabled){
            icon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        } else{
            icon.setColorFilter(null);
        }
        item.setIcon(icon);
    }
}
