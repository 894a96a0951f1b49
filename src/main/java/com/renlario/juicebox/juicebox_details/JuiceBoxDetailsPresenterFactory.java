/*
 * Adapts the module's presenter creation to the injection factory contract, turning a null result
 * into an exception.
 */
package com.renlario.juicebox.juicebox_details;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class JuiceBoxDetailsPresenterFactory implements Factory<JuiceBoxDetailsPresenter> {
    /**
     * Static entry used by the component; each call asks the module for a new presenter.
     */
    public static JuiceBoxDetailsPresenter providePresenter(JuiceBoxDetailsModule juiceBoxDetailsModule) {
        JuiceBoxDetailsPresenter juiceBoxDetailsPresenter = juiceBoxDetailsModule.createPresenter();
        Preconditions.checkNotNull(juiceBoxDetailsPresenter, "Cannot return null from a non-@Nullable @Provides method");
        return juiceBoxDetailsPresenter;
    }

    @Override
    public JuiceBoxDetailsPresenter get() {
        return providePresenter(null);
    }
}
