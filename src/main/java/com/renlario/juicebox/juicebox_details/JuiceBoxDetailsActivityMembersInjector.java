/*
 * Sets the activity's presenter field; the component calls this during injection.
 */
package com.renlario.juicebox.juicebox_details;

public final class JuiceBoxDetailsActivityMembersInjector {
  public static void injectPresenter(JuiceBoxDetailsActivity activity, JuiceBoxDetailsPresenter presenter) {
    activity.presenter = presenter;
  }
}
