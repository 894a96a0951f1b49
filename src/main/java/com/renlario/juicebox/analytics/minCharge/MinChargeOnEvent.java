/*
 * Defines the analytics event for turning the minimum charge setting on, with fixed category,
 * action and label strings and a numeric value taken from the constructor.
 */
package com.renlario.juicebox.analytics.minCharge;

import com.renlario.juicebox.analytics.AnalyticsEvent;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public class MinChargeOnEvent extends AnalyticsEvent {

    private long value;

    public MinChargeOnEvent(long currentAmps) {
        this.value = currentAmps;
    }

    @Override protected String getCategory() {
        return "Android_minCharge";
    }

    @Override protected String getAction() {
        return "Android_open_minCharge_ON";
    }

    @Override protected String getLabel() {
        return "on_label";
    }

    /**
     * Overrides parameter building so the hit also carries the amps given to the constructor as
     * the event value, on top of the three fixed strings.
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
