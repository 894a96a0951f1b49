/*
 * Creates a VinScannerPresenterImpl from a provided view; get builds a new one on each call and,
 * unlike the component, does not call bindPresenter.
 */
package com.renlario.juicebox.scanner_vin;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VinScannerPresenterImpl_Factory implements Factory<VinScannerPresenterImpl> {
  private final Provider<VinScannerView> provideViewProvider;

  public VinScannerPresenterImpl_Factory(Provider<VinScannerView> provideViewProvider) {
    this.provideViewProvider = provideViewProvider;
  }

  @Override
  public VinScannerPresenterImpl get() {
    return newInstance(provideViewProvider.get());
  }

  public static VinScannerPresenterImpl newInstance(VinScannerView view) {
    return new VinScannerPresenterImpl(view);
  }
}
