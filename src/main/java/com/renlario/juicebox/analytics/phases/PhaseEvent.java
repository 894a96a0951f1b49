/*
 * Defines a phase analytics event whose action is the phase string passed in, under a fixed
 * category and label, with its getters widened to public.
 */
package com.renlario.juicebox.analytics.phases;

import com.renlario.juicebox.analytics.AnalyticsEvent;

public class PhaseEvent extends AnalyticsEvent {
    private String phase;

    public PhaseEvent(String phase) {
        this.phase = phase;
    }

    @Override public String getCategory() {
        return "Android_phases";
    }

    @Override public String getAction() {
        return phase;
    }

    @Override public String getLabel() {
        return "phase_label";
    }

}
