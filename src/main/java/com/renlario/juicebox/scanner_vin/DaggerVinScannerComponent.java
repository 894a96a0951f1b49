/*
 * Implements VinScannerComponent by building a new VinScannerPresenterImpl on every inject call:
 * the builder requires a ScannerViewModule, the presenter is constructed with that module's view,
 * bindPresenter then registers it on the same view, and the result is stored in the activity's
 * presenter field. No presenter is cached between calls.
 */
package com.renlario.juicebox.scanner_vin;

import dagger.internal.Preconditions;

public final class DaggerVinScannerComponent implements VinScannerComponent {
  private final ScannerViewModule viewModule;

  private DaggerVinScannerComponent(ScannerViewModule viewModuleParam) {
    this.viewModule = viewModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(VinScannerActivity scannerActivity) {
    injectScannerActivity(scannerActivity);
  }

  private VinScannerActivity injectScannerActivity(VinScannerActivity instance) {
    VinScannerActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  private VinScannerPresenterImpl createPresenter() {
    // Construction must come before bindPresenter, because bindPresenter calls setPresenter on the
    // view the constructor stored.
    return injectPresenter(
        VinScannerPresenterImpl_Factory.newInstance(
            ScannerViewModule_ProvideViewFactory.provideView(viewModule)));
  }

  private VinScannerPresenterImpl injectPresenter(VinScannerPresenterImpl instance) {
    VinScannerPresenterImpl_MembersInjector.injectBindPresenter(instance);
    return instance;
  }

  public static final class Builder {
    private ScannerViewModule viewModule;

    private Builder() {
    }

    public VinScannerComponent build() {
      // build throws an IllegalStateException if setViewModule was never called.
      Preconditions.checkBuilderRequirement(viewModule, ScannerViewModule.class);
      return new DaggerVinScannerComponent(viewModule);
    }

    public Builder setViewModule(ScannerViewModule viewModule) {
      // A null module is rejected here, when it is set, rather than later at build.
      this.viewModule = Preconditions.checkNotNull(viewModule);
      return this;
    }
  }
}
