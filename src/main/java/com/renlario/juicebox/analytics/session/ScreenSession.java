/*
 * Measures how long a screen session lasted, from object creation until toBundle() runs.
 */
package com.renlario.juicebox.analytics.session;

import android.os.Bundle;

public abstract class ScreenSession extends AnalyticsEvent {
    private long startTime = System.currentTimeMillis();

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Whole seconds are kept by truncation, so 2500 ms reports 2.
        bundle.putInt("value", (int) ((System.currentTimeMillis() - startTime) / 1000L));
        return bundle;
    }
}
