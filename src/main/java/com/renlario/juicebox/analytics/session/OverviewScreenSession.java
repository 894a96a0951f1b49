/*
 * Names the overview screen session and the Firebase event name it is logged under.
 */
package com.renlario.juicebox.analytics.session;

public class OverviewScreenSession extends ScreenSession {
    @Override
    public String getScreenName() {
        return "Overview Screen";
    }

    @Override
    public String getEventName() {
        return "overview_session";
    }
}
