/*
 * Wraps ScannerViewModule as a Factory of VinScannerView; both get and the static provideView read
 * the module's view.
 */
package com.renlario.juicebox.scanner_vin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScannerViewModule_ProvideViewFactory implements Factory<VinScannerView> {
  private final ScannerViewModule module;

  public ScannerViewModule_ProvideViewFactory(ScannerViewModule module) {
    this.module = module;
  }

  @Override
  public VinScannerView get() {
    return provideView(module);
  }

  public static VinScannerView provideView(ScannerViewModule instance) {
    // A null view raises a NullPointerException with this message at presenter creation instead of
    // later inside the presenter.
    return Preconditions.checkNotNull(instance.provideView(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
