package com.renlario.juicebox.wifiSetup.ble.enable_bt;

import com.polidea.rxandroidble2.RxBleClient;

// Switch lookup table for the BLE client states.
public final class EnableBluetoothStateSwitchMap {
    /**
     * Sized by RxBleClient.State.values(). Only READY maps to 1; the rest stay 0 and fall to the default
     * branch.
     */
    public static final int[] $SwitchMap$com$polidea$rxandroidble2$RxBleClient$State = new int[RxBleClient.State.values().length];

    static {
        $SwitchMap$com$polidea$rxandroidble2$RxBleClient$State[RxBleClient.State.READY.ordinal()] = 1;
    }
}
