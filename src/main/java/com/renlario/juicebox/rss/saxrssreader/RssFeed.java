package com.renlario.juicebox.rss.saxrssreader;

import java.util.ArrayList;

/**
 * The channel of an RSS 2.0 document: its items in document order.
 */
public class RssFeed {
    private final ArrayList<RssItem> rssItems = new ArrayList<>();

    void addRssItem(RssItem item) {
        rssItems.add(item);
    }

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
