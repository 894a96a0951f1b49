/*
 * Names the rewards screen session and the Firebase event name it is logged under.
 */
package com.renlario.juicebox.analytics.session;

public class RewardsScreenSession extends ScreenSession {
    @Override
    public String getScreenName() {
        return "Rewards Screen";
    }

    @Override
    public String getEventName() {
        return "rewards_session";
    }
}
