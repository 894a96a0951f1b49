/*
 * Holds four separate tables that map each BleStepView.StepState ordinal to a case number, each
 * table sized to the number of constants. An entry left at 0 matches no case, so any state not
 * listed in a table takes the default branch for that switch.
 */
package com.renlario.juicebox.wifiSetup.ble.views;

// Switch lookup tables for the step states of BleStepView.
public final class BleStepViewStateSwitchMap {
    /**
     * Only PROGRESS is set here, to 1. Every other state reads 0.
     */
    public static final int[] $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState = new int[BleStepView.StepState.values().length];
    public static final int[] $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$;
    public static final int[] $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$$;
    public static final int[] $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$$$;

    static {
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState[BleStepView.StepState.PROGRESS.ordinal()] = 1;
        // Allocated in the static block after the first table is filled. This is the only table
        // that numbers several states: PROGRESS 1, ALMOST_DONE 2, DONE 3, IDLING 4, ERROR 5.
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$ = new int[BleStepView.StepState.values().length];
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$[BleStepView.StepState.PROGRESS.ordinal()] = 1;
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$[BleStepView.StepState.ALMOST_DONE.ordinal()] = 2;
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$[BleStepView.StepState.DONE.ordinal()] = 3;
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$[BleStepView.StepState.IDLING.ordinal()] = 4;
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$[BleStepView.StepState.ERROR.ordinal()] = 5;
        // Only ALMOST_DONE maps to 1 here. PROGRESS, for example, reads 0 and falls to the default
        // branch.
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$$ = new int[BleStepView.StepState.values().length];
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$$[BleStepView.StepState.ALMOST_DONE.ordinal()] = 1;
        // Only IDLING maps to 1 here. Every other state reads 0.
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$$$ = new int[BleStepView.StepState.values().length];
        $SwitchMap$com$renlario$juicebox$wifiSetup$ble$views$BleStepView$StepState$$$[BleStepView.StepState.IDLING.ordinal()] = 1;
    }
}
