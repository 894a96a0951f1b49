/*
 * Contract for a component that fills an EnableBluetoothActivity's dependencies.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt;

public interface EnableBluetoothComponent {
    void inject(EnableBluetoothActivity activity);
}
