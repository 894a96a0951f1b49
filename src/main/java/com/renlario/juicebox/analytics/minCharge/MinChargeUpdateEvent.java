/*
 * Defines the analytics event for a minimum charge update, with fixed category, action and label
 * strings and a numeric value taken from the constructor.
 */
package com.renlario.juicebox.analytics.minCharge;

import com.renlario.juicebox.analytics.AnalyticsEvent;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public class MinChargeUpdateEvent extends AnalyticsEvent {

    private long value;

    public MinChargeUpdateEvent(long currentAmps) {
        this.value = currentAmps;
    }

    @Override protected String getCategory() {
        return "Android_minCharge";
    }

    @Override protected String getAction() {
        return "Android_minCharge_update";
    }

    @Override protected String getLabel() {
        return "update_label";
    }

    /**
     * Builds the same Google Analytics event map as the plain events, but also sets the stored
     * amps as the event value, e.g. 16 for 16 amps.
     */
    @Override public Map<String, String> buildParams() {
        return new HitBuilders.EventBuilder()
                .setCategory(this.getCategory())
                .setAction(this.getAction())
                .setLabel(this.getLabel())
                .setValue(value)
                .build();
    }

}
