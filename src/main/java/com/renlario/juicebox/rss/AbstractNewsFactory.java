package com.renlario.juicebox.rss;

import com.renlario.juicebox.rss.saxrssreader.RssFeed;
import com.renlario.juicebox.rss.saxrssreader.RssItem;

import java.util.ArrayList;

/**
 * Loads one page of a feed and turns its items into news models.
 */
public abstract class AbstractNewsFactory {
    public abstract void createNewsModelList(String urlLink, String pageParameter, int page, RssCallback<ArrayList<NewsModel>> callback);

    /**
     * Items that do not make a valid news model are left out.
     */
    protected ArrayList<NewsModel> newsFromRssFeed(RssFeed feed) {
        ArrayList<NewsModel> news = new ArrayList<>();
        for (RssItem item : feed.getRssItems()) {
            try {
                news.add(new NewsModel(item));
            } catch (NotValidRssItemException e) {
                // skipped
            }
        }
        return news;
    }
}
