package com.renlario.juicebox.wifiSetup.ble;

import com.polidea.rxandroidble2.RxBleClient;

// Switch lookup table for the BLE client states.
public final class ReadyStateSwitchMap {
    /**
     * Indexed by ordinal. Every RxBleClient.State constant except READY keeps 0, so a switch on it sends them
     * to the default branch.
     */
    public static final int[] $SwitchMap$com$polidea$rxandroidble2$RxBleClient$State = new int[RxBleClient.State.values().length];

    static {
        $SwitchMap$com$polidea$rxandroidble2$RxBleClient$State[RxBleClient.State.READY.ordinal()] = 1;
    }
}
