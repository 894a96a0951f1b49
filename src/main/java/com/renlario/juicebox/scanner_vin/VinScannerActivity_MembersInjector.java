/*
 * Sets VinScannerActivity's presenter field from a provider; the component skips the provider and
 * calls the static injectPresenter with a presenter it built itself.
 */
package com.renlario.juicebox.scanner_vin;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VinScannerActivity_MembersInjector implements MembersInjector<VinScannerActivity> {
  private final Provider<VinScannerPresenterImpl> presenterProvider;

  public VinScannerActivity_MembersInjector(Provider<VinScannerPresenterImpl> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(VinScannerActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(VinScannerActivity instance, VinScannerPresenterImpl presenter) {
    // Writes the package-private field directly, which needs both classes in the same package.
    instance.presenter = presenter;
  }
}
