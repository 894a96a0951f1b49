/*
 * Names the news list screen session and the Firebase event name it is logged under.
 */
package com.renlario.juicebox.analytics.session;

public class NewsListScreenSession extends ScreenSession {
    @Override
    public String getScreenName() {
        return "News List Screen";
    }

    @Override
    public String getEventName() {
        return "news_list_session";
    }
}
