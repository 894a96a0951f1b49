/*
 * Keeps a static reference to the application, set in its constructor, and creates the shared
 * BoxManager on request.
 */
package com.renlario.juicebox;

import androidx.multidex.MultiDexApplication;

import com.renlario.juicebox.model.BoxManager;

public class BaseJuiceBoxApp extends MultiDexApplication {
    protected static BaseJuiceBoxApp instance;

    public static BaseJuiceBoxApp getInstance() {
        return instance;
    }

    protected BoxManager juiceBoxManager;

    public BaseJuiceBoxApp() {
        BaseJuiceBoxApp.instance = this;
    }

    /**
     * Creates the {@link BoxManager} instance.
     */
    public void initManager() {
        // Subclasses can prepare state in this hook before the manager is constructed.
        onBeforeManagerInit();
        this.juiceBoxManager = new BoxManager(this);
    }

    /**
     * Called before new {@link BoxManager} instance is created.
     */
    public void onBeforeManagerInit() {
    }

}
