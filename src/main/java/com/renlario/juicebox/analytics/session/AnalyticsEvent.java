/*
 * Defines the base for session events, which track() logs to Firebase Analytics under
 * getEventName() with the parameters from toBundle(); getScreenName() is not used there.
 */
package com.renlario.juicebox.analytics.session;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsEvent {
    public abstract String getScreenName();

    public abstract String getEventName();

    public abstract Bundle toBundle();

    public void track(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(getEventName(), toBundle());
    }
}
