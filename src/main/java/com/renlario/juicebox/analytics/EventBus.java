package com.renlario.juicebox.analytics;

import com.renlario.juicebox.JuiceBoxApp;

/**
 * The app's one analytics bus: every event posted here goes as a hit to the app's analytics
 * tracker.
 */
public class EventBus
{
    private static final EventBus instance = new EventBus();

    public static EventBus getInstance()
    {
        return instance;
    }

    /**
     * Hands out the same bus, so posters built through the app component reach the same tracker.
     */
    public static EventBus create()
    {
        return instance;
    }

    public void post(AnalyticsEvent event)
    {
        JuiceBoxApp.getInstance().getTracker().send(event.buildParams());
    }
}
