/*
 * The single injection entry point that TariffsListActivity calls on the built component.
 */
package com.renlario.juicebox.electricity_tariff.tariffs;

public interface TariffsListInjector {
    void inject(TariffsListActivity tariffsListActivity);
}
