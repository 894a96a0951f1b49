/*
 * Wires a BleWiFiSetupActivity. inject builds a BleWifiSetupPresenter from the module's view and
 * from the RxBleClient and controller that AppComponent supplies. It then calls attachPresenter on
 * that presenter and stores it in the activity's presenter field. The Builder needs both a module
 * and an AppComponent, and build throws IllegalStateException if either is missing. Each inject
 * call builds a new presenter, because nothing is kept between calls.
 */
package com.renlario.juicebox.wifiSetup.ble;

import com.renlario.juicebox.AppComponent;

import dagger.internal.Preconditions;

public final class DaggerBleWiFiSetupComponent implements BleWiFiSetupComponent {
    private final BleWiFiSetupModule module;

    private final AppComponent appComponent;

    private DaggerBleWiFiSetupComponent(BleWiFiSetupModule module, AppComponent appComponent) {
        this.module = module;
        this.appComponent = appComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(BleWiFiSetupActivity activity) {
        injectActivity(activity);
    }

    /**
     * Order matters here: createPresenter finishes, including attachPresenter, before the activity
     * field is assigned, so the activity never holds a presenter that is not yet attached.
     */
    private BleWiFiSetupActivity injectActivity(BleWiFiSetupActivity activity) {
        BleWiFiSetupActivityInjector.injectPresenter(activity, createPresenter());
        return activity;
    }

    /**
     * getRxBleClient() fills the RxBleClient parameter and getBleService() fills the controller. A null from either
     * throws NullPointerException before the presenter is built.
     */
    private BleWifiSetupPresenter createPresenter() {
        return injectPresenter(
                BleWiFiSetupPresenterFactory.newInstance(
                        BleWiFiSetupModuleProvideFactory.provideBleWiFiSetupPresenter(module),
                        Preconditions.checkNotNull(appComponent.getRxBleClient(), "Cannot return null from a non-@Nullable component method"),
                        Preconditions.checkNotNull(appComponent.getBleService(), "Cannot return null from a non-@Nullable component method")
                ));
    }

    /**
     * Returns the same instance it was given, so createPresenter can build and attach the
     * presenter in one expression.
     */
    private BleWifiSetupPresenter injectPresenter(BleWifiSetupPresenter wifiSetupPresenter) {
        BleWiFiSetupPresenterInjector.injectAttachPresenter(wifiSetupPresenter);
        return wifiSetupPresenter;
    }

    public static final class Builder {
        private BleWiFiSetupModule module;

        private AppComponent appComponent;

        private Builder() {
        }

        public BleWiFiSetupComponent build() {
            // The setters already reject null, so these checks throw only when setModule or
            // setAppComponent was never called.
            if (module == null) {
                throw new IllegalStateException(BleWiFiSetupModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerBleWiFiSetupComponent(module, appComponent);
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder setModule(BleWiFiSetupModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
