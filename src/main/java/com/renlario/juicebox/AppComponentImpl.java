/*
 * Hands out the BLE Wi-Fi setup controller, news factory, RxBleClient and event bus by passing a
 * single AppModule to the static provide method of a matching factory class. Instances come only
 * from the nested builder, which needs setModule with a non-null module before build. No getter
 * keeps its result, so every call goes back to the module's provide method.
 */
package com.renlario.juicebox;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.rss.NewsFactory;
import com.renlario.juicebox.wifiSetup.ble.BleWiFiSetupController;

import dagger.internal.Preconditions;
import com.polidea.rxandroidble2.RxBleClient;

public final class AppComponentImpl implements AppComponent {
  private final AppModule module;

  private AppComponentImpl(AppModule module) {
    this.module = module;
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  @Override
  public BleWiFiSetupController getBleService() {
    return AppModule_ProvideBleServiceFactory.provideBleService(module);
  }

  @Override
  public NewsFactory getNewsFactory() {
    return AppModule_ProvideNewsFactoryFactory.provideNewsFactory(module);
  }

  @Override
  public RxBleClient getRxBleClient() {
    return AppModule_ProvideRxBleClientFactory.provideRxBleClient(module);
  }

  @Override
  public EventBus getEventBus() {
    return AppModule_ProvideEventBusFactory.provideEventBus(module);
  }

  public static final class AppComponentBuilder {
    private AppModule module;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder setModule(AppModule module) {
      Preconditions.checkNotNull(module);
      this.module = (AppModule) module;
      return this;
    }

    public AppComponent build() {
      // Fails here if setModule was never called, so a component can never exist without a module.
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new AppComponentImpl(module);
    }
  }
}
