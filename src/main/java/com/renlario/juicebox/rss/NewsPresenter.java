/*
 * Drives the news list. It loads page 0 of the RSS feed on start or refresh and later pages as the
 * user scrolls, passing results and errors to the view. The view comes in through the constructor.
 * setupListeners hands this presenter back to it, and setNewsFactory must come before any load,
 * since every load goes through newsFactory. currentPage and loading track paging across the
 * asynchronous callbacks.
 */
package com.renlario.juicebox.rss;

import java.util.ArrayList;

public class NewsPresenter implements NewsContract.Presenter {
    public static final String RSS_LINK = "http://news-rss.example/cgi-bin/News_RSS.pl";
    public static final String PAGE_QUERY_PARAMETER = "page";

    private NewsContract.View mNewsView;
    private NewsFactory newsFactory;

    /**
     * Index of the last page requested, 0 after a refresh.
     */
    private int currentPage = 0;
    /**
     * True while a further page is in flight, and checked by onScrollDown.
     */
    private boolean loading = false;

    public NewsPresenter(NewsContract.View newsView) {
        mNewsView = newsView;
    }

    /**
     * Resets paging to page 0 and replaces the whole list, so the next scroll requests page 1.
     */
    private void refreshNews() {
        currentPage = 0;

        mNewsView.showRefreshIndicator(true);
        loadNews(currentPage, new RssCallback<ArrayList<NewsModel>>() {
            @Override
            public void onRssLoaded(ArrayList<NewsModel> resultList) {
                mNewsView.showRefreshIndicator(false);
                mNewsView.showNews(resultList);
            }

            @Override
            public void onFailToLoadRss(String message) {
                mNewsView.showRefreshIndicator(false);
                mNewsView.showLoadingNewsError(message);
            }
        });
    }

    @Override
    public void loadMoreNews() {
        // Advanced before the request so it names the page being fetched. On failure it steps
        // back: a failed page 3 leaves currentPage at 2, and the next scroll retries page 3.
        currentPage++;
        loading = true;

        mNewsView.showLoadingMoreIndicator(true);
        loadNews(currentPage, new RssCallback<ArrayList<NewsModel>>() {
            @Override
            public void onRssLoaded(ArrayList<NewsModel> resultList) {
                loading = false;
                mNewsView.showLoadingMoreIndicator(false);
                mNewsView.showMoreNews(resultList);
            }

            @Override
            public void onFailToLoadRss(String message) {
                currentPage--;
                loading = false;

                mNewsView.showLoadingMoreIndicator(false);
                // Passing null makes the view stop paging and show its end marker.
                mNewsView.showMoreNews(null);
            }
        });
    }

    @Override
    public void openNewsDetails(NewsModel news) {
        mNewsView.showNewsDetailsUI(news.getNewsUrl());
    }

    public void setNewsFactory(NewsFactory fetcher) {
        newsFactory = fetcher;
    }

    /**
     * Must run before the view triggers any presenter calls, since the view only knows this
     * presenter through setPresenter.
     */
    public void setupListeners() {
        mNewsView.setPresenter(this);
    }

    @Override
    public void start() {
        loadNews();
    }

    @Override
    public void loadNews() {
        refreshNews();
    }

    @Override
    public void onScrollDown() {
        // Scroll events are dropped while a page load is pending, so each page is requested once
        // however fast the user scrolls.
        if (loading) return;
        loadMoreNews();
    }

    private void loadNews(int page, RssCallback<ArrayList<NewsModel>> callback) {
        // The factory appends page=N to RSS_LINK and calls back on the main thread.
        newsFactory.createNewsModelList(RSS_LINK, PAGE_QUERY_PARAMETER, page, callback);
    }

    @Override
    public void takeView(Object view) {
        // nothing to do
    }

    @Override
    public void dropView() {
        // nothing to do
    }
}
