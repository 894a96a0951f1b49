/*
 * Holds optional values set through chaining setters and copies each non-null one into a
 * BoxStatus.
 */
package com.renlario.juicebox.model;

public class BoxSettings {
    public Integer current;
    public Integer seconds;
    public Integer timeout;

    public BoxSettings setSeconds(int value) {
        seconds = new Integer(value);
        return this;
    }

    public BoxSettings setTimeout(int value) {
        timeout = new Integer(value);
        return this;
    }

    public BoxSettings setCurrent(int value) {
        current = new Integer(value);
        return this;
    }

    /**
     * current sets targetTime and marks override when it differs from defaultTargetTime. seconds
     * and timeout are divided by 1000 into energyAtPlugin and energyToAdd, so 2500 becomes 2.5. A
     * null status is ignored.
     */
    public void applyTo(BoxStatus info) {
        if (info == null) {
            return;
        }

        if (current != null) {
            info.targetTime = current.intValue();
            info.override = !(info.targetTime == info.defaultTargetTime);
        }
        if (seconds != null) {
            info.energyAtPlugin = ((double) seconds.intValue()) / 1000;
        }
        if (timeout != null) {
            info.energyToAdd = ((double) timeout.intValue()) / 1000;
        }
    }
}
