package com.renlario.juicebox.wifiSetup.ble;

import g.i.a.d0;

// Switch lookup table for the BLE client states.
public final class ReadyStateSwitchMap {
    /**
     * Indexed by ordinal. Every d0.a constant except READY keeps 0, so a switch on it sends them
     * to the default branch.
     */
    public static final int[] $SwitchMap$g$i$a$d0$a = new int[d0.a.values().length];

    static {
        $SwitchMap$g$i$a$d0$a[d0.a.READY.ordinal()] = 1;
    }
}
