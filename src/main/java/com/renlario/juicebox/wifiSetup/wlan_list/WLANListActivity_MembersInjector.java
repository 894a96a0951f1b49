package com.renlario.juicebox.wifiSetup.wlan_list;

import dagger.MembersInjector;

public final class WLANListActivity_MembersInjector  implements MembersInjector<WLANListActivity> {
  @Override
  public void injectMembers(WLANListActivity instance) {
    injectPresenter(instance, instance.presenter);
  }

  /**
   * Plain field assignment with no null check, so a null presenter is stored as is.
   */
  public static void injectPresenter(WLANListActivity instance, WLANListPresenter presenter) {
    instance.presenter = presenter;
  }
}
