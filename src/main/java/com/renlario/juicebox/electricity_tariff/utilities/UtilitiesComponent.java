/*
 * Declares the one injection the utilities screen needs: filling in a UtilitiesListActivity's
 * dependencies.
 */
package com.renlario.juicebox.electricity_tariff.utilities;

public interface UtilitiesComponent {
    void inject(UtilitiesListActivity activity);
}
