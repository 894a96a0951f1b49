package com.renlario.juicebox.rss;

/**
 * Result of a feed load, delivered on the main thread.
 */
public interface RssCallback<T> {
    void onRssLoaded(T result);

    void onFailToLoadRss(String message);
}
