/*
 * Stores a presenter directly into the activity's protected presenter field, which requires this
 * class to share the activity's package.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

public final class UtilitiesListActivity_MembersInjector {
  public static void injectPresenter(UtilitiesListActivity instance,
      UtilitiesListPresenter presenter) {
    instance.presenter = presenter;
  }
}
