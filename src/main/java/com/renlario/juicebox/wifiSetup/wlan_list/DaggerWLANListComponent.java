/*
 * Builds the presenter and puts it into WLANListActivity. Callers set a WlanListModule on the
 * Builder, call build(), then call inject with the activity. Each inject asks the module factory
 * for a presenter and writes it into the activity's presenter field through the members injector.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import dagger.internal.Preconditions;

public final class DaggerWLANListComponent implements WLANListComponent {
  private final WlanListModule module;

  public static Builder builder() {
    return new Builder();
  }

  private DaggerWLANListComponent(WlanListModule module) {
    this.module = module;
  }

  @Override
  public void inject(WLANListActivity activity) {
    injectActivity(activity);
  }

  /**
   * The presenter is taken from the module on every call and is not cached here.
   */
  private WLANListActivity injectActivity(WLANListActivity instance) {
    WLANListActivity_MembersInjector.injectPresenter(instance, WlanListModule_ProvidePresenterFactory.provideWlanPresenter(module));
    return instance;
  }

  public static final class Builder {
    private WlanListModule module;

    public Builder setModule(WlanListModule module) {
      Preconditions.checkNotNull(module);
      this.module = module;
      return this;
    }

    /**
     * Throws if setModule was never called, so a component without a module can't exist.
     */
    public WLANListComponent build() {
      Preconditions.checkBuilderRequirement(module, WlanListModule.class);
      return new DaggerWLANListComponent(module);
    }

    private Builder() {
    }
  }
}
