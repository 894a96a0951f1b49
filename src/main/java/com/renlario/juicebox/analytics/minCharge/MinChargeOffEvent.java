/*
 * Defines the analytics event for turning the minimum charge setting off, by supplying a fixed
 * category, action and label to the base event.
 */
package com.renlario.juicebox.analytics.minCharge;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class MinChargeOffEvent extends AnalyticsEvent {
    @Override
    protected String getCategory() {
        return "Android_minCharge";
    }

    @Override
    protected String getAction() {
        return "Android_minCharge_OFF";
    }

    @Override
    protected String getLabel() {
        return "off_label";
    }
}
