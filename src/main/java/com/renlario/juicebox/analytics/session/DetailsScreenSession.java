/*
 * Names the details screen session and the Firebase event name it is logged under.
 */
package com.renlario.juicebox.analytics.session;

public class DetailsScreenSession extends ScreenSession {
    @Override
    public String getScreenName() {
        return "Details Screen";
    }

    @Override
    public String getEventName() {
        return "details_session";
    }
}
