/*
 * Supplies the EventBus from AppModule.createEventBus to Dagger's object graph in two ways: get()
 * on a factory bound to one module, or the static provideEventBus, which needs no factory object.
 */
package com.renlario.juicebox;

import com.renlario.juicebox.analytics.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() calls createEventBus, which hands out the app's one EventBus. A null result throws
 * NullPointerException.
 */
public final class AppModule_ProvideEventBusFactory implements Factory<EventBus> {
  private final AppModule module;

  public AppModule_ProvideEventBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public EventBus get() {
    return Preconditions.checkNotNull(module.createEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same result as get(), for callers that hold the module but have no factory instance; it calls
   * createEventBus again on each call.
   */
  public static EventBus provideEventBus(AppModule module) {
    EventBus eventBus = module.createEventBus();
    Preconditions.checkNotNull(eventBus, "Cannot return null from a non-@Nullable @Provides method");
    return eventBus;
  }
}
