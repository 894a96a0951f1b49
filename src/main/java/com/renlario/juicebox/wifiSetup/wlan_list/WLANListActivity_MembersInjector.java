/*
 * Writes a presenter into WLANListActivity's presenter field. injectMembers takes one from its
 * Provider; the static injectPresenter is also called directly by the generated component with a
 * presenter from the module.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class WLANListActivity_MembersInjector  implements MembersInjector<WLANListActivity> {
  private final Provider<WLANListPresenter> presenter;

  public WLANListActivity_MembersInjector(Provider<WLANListPresenter> presenter) {
    this.presenter = presenter;
  }

  @Override
  public void injectMembers(WLANListActivity instance) {
    injectPresenter(instance, presenter.get());
  }

  public static void injectPresenter(WLANListActivity instance, WLANListPresenter presenter) {
    instance.presenter = presenter;
  }
}
