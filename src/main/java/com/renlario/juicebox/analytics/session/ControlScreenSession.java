/*
 * Names the control screen session and the Firebase event name it is logged under.
 */
package com.renlario.juicebox.analytics.session;

public class ControlScreenSession extends ScreenSession {
    @Override
    public String getScreenName() {
        return "Control Screen";
    }

    @Override
    public String getEventName() {
        return "control_session";
    }
}
