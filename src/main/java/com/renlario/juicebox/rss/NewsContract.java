/*
 * Pairs the news list screen with its presenter. The presenter starts loads, pages further on
 * scroll and opens articles, and it answers through the View methods: a fresh list, appended
 * pages, refresh and footer spinners, error text, or an article URL to open.
 */
package com.renlario.juicebox.rss;

import com.renlario.juicebox.BasePresenter;
import com.renlario.juicebox.LoadingView;

import java.util.ArrayList;

public interface NewsContract {
    interface View extends LoadingView<Presenter> {
        void showNews(ArrayList<NewsModel> news);
        void showRefreshIndicator(boolean show);
        void showLoadingNewsError(String msg);
        void showMoreNews(ArrayList<NewsModel> moreNews);
        void showLoadingMoreIndicator(boolean show);
        void showNewsDetailsUI(String newsUrl);
    }

    interface Presenter extends BasePresenter {
        void onScrollDown();
        void loadNews();
        void loadMoreNews();
        void openNewsDetails(NewsModel news);
    }
}
