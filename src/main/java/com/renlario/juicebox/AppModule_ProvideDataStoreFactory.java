package com.renlario.juicebox;

import com.renlario.juicebox.analytics.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() calls createDataStore, so every call yields a new EventBus. A null result throws
 * NullPointerException.
 */
public final class AppModule_ProvideDataStoreFactory implements Factory<EventBus> {
  private final AppModule module;

  public AppModule_ProvideDataStoreFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return Preconditions.checkNotNull(module.createDataStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EventBus provideDataStore(AppModule module) {
    EventBus dataStore = module.createDataStore();
    Preconditions.checkNotNull(dataStore, "Cannot return null from a non-@Nullable @Provides method");
    return dataStore;
  }
}
