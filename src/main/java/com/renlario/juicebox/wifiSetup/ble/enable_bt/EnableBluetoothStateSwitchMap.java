package com.renlario.juicebox.wifiSetup.ble.enable_bt;

import g.i.a.d0;

// Switch lookup table for the BLE client states.
public final class EnableBluetoothStateSwitchMap {
    /**
     * Sized by d0.a.values(). Only READY maps to 1; the rest stay 0 and fall to the default
     * branch.
     */
    public static final int[] $SwitchMap$g$i$a$d0$a = new int[d0.a.values().length];

    static {
        $SwitchMap$g$i$a$d0$a[d0.a.READY.ordinal()] = 1;
    }
}
