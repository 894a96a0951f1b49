/*
 * Component interface whose single method injects dependencies into an RssNewsActivity.
 */
package com.renlario.juicebox.rss;

public interface NewsComponent {
    void inject(RssNewsActivity rssNewsActivity);
}
