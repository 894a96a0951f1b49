/*
 * Picks the screen session type for a page or activity object by testing its class, so each
 * screen's time is logged under its own Firebase event name.
 */
package com.renlario.juicebox.analytics.session;

import com.renlario.juicebox.ControlPage;
import com.renlario.juicebox.StatisticsPage;
import com.renlario.juicebox.StatusPage;
import com.renlario.juicebox.WebViewActivity;
import com.renlario.juicebox.grid_tab.RecentPage;
import com.renlario.juicebox.rewards.RewardsPage;
import com.renlario.juicebox.rss.RssNewsActivity;

public class SessionFactory {
    /**
     * The first matching instanceof test wins, so a page class that subclasses another listed one
     * needs its check placed earlier.
     */
    public static ScreenSession forPage(Object page) {
        if (page instanceof StatusPage) {
            return new OverviewScreenSession();
        } else if (page instanceof ControlPage) {
            return new ControlScreenSession();
        } else if (page instanceof StatisticsPage) {
            return new DetailsScreenSession();
        } else if (page instanceof RecentPage) {
            return new RecentScreenSession();
        } else if (page instanceof RewardsPage) {
            return new RewardsScreenSession();
        } else if (page instanceof RssNewsActivity) {
            return new NewsListScreenSession();
        } else if (page instanceof WebViewActivity) {
            return new NewsDetailScreenSession();
        }
        // Any other object, including null, gets no session, so callers must check for null before
        // tracking.
        return null;
    }
}
