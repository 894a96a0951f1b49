/*
 * Wires an EnableBluetoothActivity. inject builds an EnableBtPresenterImpl from the module's view
 * and the AppComponent's RxBleClient, calls bindView on it, and assigns it to the activity's
 * presenter field. The Builder needs both a module and an AppComponent, or build throws
 * IllegalStateException. Each inject call builds a new presenter.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt;

import com.renlario.juicebox.AppComponent;

import dagger.internal.Preconditions;

public final class DaggerEnableBluetoothComponent implements EnableBluetoothComponent {
    private final BluetoothModule module;

    private final AppComponent appComponent;

    private DaggerEnableBluetoothComponent(BluetoothModule module, AppComponent appComponent) {
        this.module = module;
        this.appComponent = appComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(EnableBluetoothActivity activity) {
        injectActivity(activity);
    }

    /**
     * bindView has already run when the activity receives the presenter, because createPresenter
     * completes before the assignment.
     */
    private EnableBluetoothActivity injectActivity(EnableBluetoothActivity activity) {
        EnableBluetoothActivityInjector.injectPresenter(activity, createPresenter());
        return activity;
    }

    /**
     * The module's view and getRxBleClient() become the constructor arguments, in that order. A null from
     * either throws NullPointerException.
     */
    private EnableBtPresenterImpl createPresenter() {
        return injectPresenter(
                EnableBluetoothPresenterFactory.newInstance(
                        BluetoothModuleProvidePresenterFactory.providePresenter(module),
                        Preconditions.checkNotNull(appComponent.getRxBleClient(), "Cannot return null from a non-@Nullable component method")
                ));
    }

    /**
     * Returns the same instance it was given, so building and binding stay a single expression.
     */
    private EnableBtPresenterImpl injectPresenter(EnableBtPresenterImpl instance) {
        EnableBluetoothPresenterInjector.injectBindView(instance);
        return instance;
    }

    public static final class Builder {
        private BluetoothModule module;

        private AppComponent appComponent;

        private Builder() {
        }

        public EnableBluetoothComponent build() {
            // The setters already reject null, so these checks throw only when setModule or
            // setAppComponent was never called.
            if (module == null) {
                throw new IllegalStateException(BluetoothModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerEnableBluetoothComponent(module, appComponent);
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder setModule(BluetoothModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
