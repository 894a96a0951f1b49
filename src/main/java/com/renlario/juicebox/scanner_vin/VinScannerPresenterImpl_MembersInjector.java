/*
 * Runs the presenter's one injected method, bindPresenter, which registers the presenter on the
 * view its constructor received.
 */
package com.renlario.juicebox.scanner_vin;

import dagger.MembersInjector;

public final class VinScannerPresenterImpl_MembersInjector implements MembersInjector<VinScannerPresenterImpl> {

  @Override
  public void injectMembers(VinScannerPresenterImpl instance) {
    injectBindPresenter(instance);
  }

  public static void injectBindPresenter(VinScannerPresenterImpl instance) {
    instance.bindPresenter();
  }
}
