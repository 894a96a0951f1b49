/*
 * Names the recent screen session and the Firebase event name it is logged under.
 */
package com.renlario.juicebox.analytics.session;

public class RecentScreenSession extends ScreenSession {
    @Override
    public String getScreenName() {
        return "Recent Screen";
    }

    @Override
    public String getEventName() {
        return "recent_session";
    }
}
