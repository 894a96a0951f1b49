/*
 * Three signal bands for a scanned network, each mapped to an indicator drawable: STRONG and LOW
 * both give the one-point indicator, and NORMAL gives the two-point one.
 */
package com.renlario.juicebox.util.system;

import com.renlario.juicebox.model.DrawableResources;

import java.io.Serializable;

public enum SignalStrength implements Serializable {
    STRONG, NORMAL, LOW;

    public int getIndicatorResId(){
        switch (this){
            case STRONG:
                return DrawableResources.wlan_one_point_indicator;
            case NORMAL:
                return DrawableResources.wlan_two_point_indicator;
            case LOW:
                return DrawableResources.wlan_one_point_indicator;
        }
        return DrawableResources.wlan_one_point_indicator;
    }
}
