/*
 * Names the news detail screen session and the Firebase event name it is logged under.
 */
package com.renlario.juicebox.analytics.session;

public class NewsDetailScreenSession extends ScreenSession {
    @Override
    public String getScreenName() {
        return "News Detail Screen";
    }

    @Override
    public String getEventName() {
        return "news_details_session";
    }
}
