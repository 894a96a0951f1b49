/*
 * Supplies side menus from a BoxMenuProvider, either per get() call or through the static method
 * that the component calls directly.
 */
package com.renlario.juicebox.unit_details;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import lib.sidemenu.view.SideMenu;

public final class SideMenuFactory implements Factory<SideMenu> {
    private final BoxMenuProvider module;

    public SideMenuFactory(BoxMenuProvider module) {
        this.module = module;
    }

    @Override
    public SideMenu get() {
        return provideSideMenu(module);
    }

    /**
     * A null menu from the provider throws a NullPointerException with the given message.
     */
    public static SideMenu provideSideMenu(BoxMenuProvider module) {
        SideMenu sideMenu = module.createBoxMenu();
        Preconditions.checkNotNull(sideMenu, "Cannot return null from a non-@Nullable @Provides method");
        return sideMenu;
    }
}
