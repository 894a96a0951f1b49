/*
 * Dagger injector for the fragment: injectMembers does nothing, and the side menu is supplied only
 * through injectSideMenu via setSideMenu.
 */
package com.renlario.juicebox.unit_details;

import dagger.MembersInjector;

import lib.sidemenu.view.SideMenu;

public final class UnitDetailFragmentMembersInjector implements MembersInjector<UnitDetailFragment> {
   @Override
   public void injectMembers(UnitDetailFragment instance) {
     // members are injected through injectSideMenu
   }

   public static void injectSideMenu(UnitDetailFragment instance, SideMenu sideMenu) {
     instance.setSideMenu(sideMenu);
   }
}
