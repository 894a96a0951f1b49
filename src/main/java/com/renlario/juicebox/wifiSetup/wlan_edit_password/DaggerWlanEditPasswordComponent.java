/*
 * Wires a WlanEditPasswordActivity: inject asks the module for a new presenter and stores it in
 * the activity's presenter field, with no extra setup call on the presenter. Only a module is
 * required. setModule rejects null, and build throws IllegalStateException if setModule was never
 * called.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

import dagger.internal.Preconditions;

public final class DaggerWlanEditPasswordComponent implements WlanEditPasswordComponent {
    private final WlanEditPasswordModule module;

    private DaggerWlanEditPasswordComponent(WlanEditPasswordModule module) {
        this.module = module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(WlanEditPasswordActivity activity) {
        injectActivity(activity);
    }

    private WlanEditPasswordActivity injectActivity(WlanEditPasswordActivity activity) {
        // Each inject call gets a new presenter from the module, so a second call replaces the
        // first presenter in the activity.
        WlanEditPasswordActivityInjector.injectPresenter(activity, WlanEditPasswordModuleProvidePresenterFactory.providePresenter(module));
        return activity;
    }

    public static final class Builder {
        private WlanEditPasswordModule module;

        private Builder() {
        }

        public WlanEditPasswordComponent build() {
            if (module == null) {
                throw new IllegalStateException(WlanEditPasswordModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerWlanEditPasswordComponent(module);
        }

        public Builder setModule(WlanEditPasswordModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
