/*
 * Shows the news list in a swipe-to-refresh ListView with a progress footer and serves as the View
 * half of the news contract. The presenter arrives through setPresenter and is started from
 * onResume while nothing is shown. Pull-to-refresh, scrolling to the bottom and item taps call
 * into the presenter, which pushes results back through showNews and showMoreNews. A list that
 * arrives before the fragment has an activity and views is parked in newsToShow and replayed from
 * onCreateView or onAttach. A NewsListScreenSession opens on each resume and is tracked on pause.
 */
package com.renlario.juicebox.rss;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlario.juicebox.R;
import com.renlario.juicebox.WebViewActivity;
import com.renlario.juicebox.analytics.session.NewsListScreenSession;
import com.renlario.ui.ThemedDialogBuilder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsFragment extends Fragment implements NewsContract.View,
        SwipeRefreshLayout.OnRefreshListener {

    private NewsContract.Presenter mPresenter;
    private RssAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView newsList;
    private TextView noNews;
    private EndlessScrollListener scrollListener;
    private View loadingMoreNewsIndicator;
    /**
     * Holds a list that arrived while the fragment lacked an activity or views, and is cleared
     * once it is shown.
     */
    private ArrayList<NewsModel> newsToShow;
    /**
     * Created in onResume and reported in onPause. It is null until the first resume.
     */
    private NewsListScreenSession event;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replays a parked list only once views exist, since initUI sets noNews. Otherwise
        // onCreateView replays it.
        if (newsToShow != null && noNews != null) {
            showNews(newsToShow);
            newsToShow = null;
        }
    }

    /**
     * Adapter over the news list that also warms Picasso's cache. It fetches the first
     * NEWS_CACHE_SIZE images when created and for each appended page, and while drawing a row it
     * fetches the image NEWS_CACHE_SIZE rows further down.
     */
    public class RssAdapter extends ArrayAdapter<NewsModel> {

        public static final int NEWS_CACHE_SIZE = 10;

        public RssAdapter(Context context, ArrayList<NewsModel> news) {
            super(context, 0, news);
            mNews = news;

            preloadNewsImages(news);
        }

        private final ArrayList<NewsModel> mNews;

        private void preloadNewsImages(ArrayList<NewsModel> news) {
            // Caps the prefetch at ten. A 25-item page prefetches items 0 to 9, and a 4-item page
            // prefetches all four.
            int count = news.size() < NEWS_CACHE_SIZE ? news.size() : NEWS_CACHE_SIZE;
            for (int i = 0; i < count; i++) {
                Picasso.with(getContext().getApplicationContext()).load(news.get(i).getImageUrl()).fetch();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NewsModel news = getItem(position);

            // Recycled rows are reused, and a row is inflated only when the ListView offers none.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rss_news_item, parent, false);
            }

            TextView description = (TextView) convertView.findViewById(R.id.news_description);
            TextView title = (TextView) convertView.findViewById(R.id.news_title);

            ImageView newsImage = (ImageView) convertView.findViewById(R.id.news_image);
            // No placeholder is shown while the image loads. fit() waits until the ImageView has
            // been measured before resizing.
            Picasso.with(getContext().getApplicationContext()).load(news.getImageUrl()).placeholder(null).fit().centerCrop().into(newsImage);

            SimpleDateFormat dtime = new SimpleDateFormat("MMM d, yyyy | h:mm a");
            TextView pubDate = (TextView) convertView.findViewById(R.id.rss_date);

            description.setText(news.getDescription());
            title.setText(news.getTitle());
            // NewsModel's constructor requires a date, but setPublicationTime can clear it, so a
            // null date shows as an empty label.
            if (news.getPublicationTime() != null) {
                pubDate.setText(dtime.format(news.getPublicationTime()));
            } else {
                pubDate.setText("");
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNewsClick(news);
                }
            });

            // Look-ahead prefetch: drawing row 3 fetches row 13's image when the list holds at
            // least 14 items, so it is cached before the user scrolls there.
            int curr = position + NEWS_CACHE_SIZE;
            if (mNews.size() > curr) {
                Picasso.with(getContext().getApplicationContext()).load(mNews.get(curr).getImageUrl()).fetch();
            }

            return convertView;
        }

        /**
         * Each item goes to the current end, because getCount() grows after every insert. Then the
         * first ten of the new batch are prefetched.
         */
        public void insert(ArrayList<NewsModel> moreNews) {
            for (NewsModel news: moreNews) {
                insert(news, getCount());
            }

            preloadNewsImages(moreNews);
        }

        /**
         * Refresh replaces everything: the old items are cleared, the new ones appended, and one
         * final notify redraws the list.
         */
        public void updateContent(ArrayList<NewsModel> news) {
            clear();
            insert(news);
            notifyDataSetChanged();
        }
    }

    /**
     * Must run before any show call touches views. The footer is added here, before showNews sets
     * the adapter.
     */
    private void initUI(View root, LayoutInflater inflater) {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);
        newsList = (ListView) refreshLayout.findViewById(android.R.id.list);

        loadingMoreNewsIndicator = inflater.inflate(R.layout.progress_footer, null, false);
        loadingMoreNewsIndicator.setVisibility(View.GONE);

        // Each scroll to the bottom asks the presenter for the next page. showMoreNews mutes this
        // listener with setStopNotify(true) when no more pages come.
        scrollListener = new EndlessScrollListener() {
            @Override
            public void onScrolledDown() {
                mPresenter.onScrollDown();
            }
        };
        newsList.setOnScrollListener(scrollListener);
        newsList.addFooterView(loadingMoreNewsIndicator);

        refreshLayout.setOnRefreshListener(this);

        // noNews is assigned last, and showNews and onAttach treat it as the sign that views
        // exist.
        noNews = (TextView) root.findViewById(R.id.no_news_view);
    }

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    private void onNewsClick(NewsModel news) {
            mPresenter.openNewsDetails(news);
    }

    private void showCantLoadRssAlert(String message) {
        // The alert is skipped while the fragment is hidden or detached, so an error arriving then
        // is not shown.
        if (isVisible() && getActivity() != null) {
            AlertDialog.Builder builder = new ThemedDialogBuilder(getActivity());
            builder.setTitle(R.string.news_failed_to_load);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rss_news_fragment, container, false);
        initUI(root, inflater);
        // The parked list is taken and cleared before showNews so it is shown once.
        if (newsToShow != null) {
            ArrayList<NewsModel> pending = newsToShow;
            newsToShow = null;
            showNews(pending);
        }
        return root;
    }

    @Override
    public void onRefresh() {
        mPresenter.loadNews();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (event != null) {
            event.track(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when nothing is displayed yet, so coming back to the screen keeps the current
        // list. Nothing loads if no presenter has been set.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            if (mPresenter != null) {
                mPresenter.start();
            }
        }

        event = new NewsListScreenSession();
    }

    @Override
    public void showNews(ArrayList<NewsModel> news) {
        if (getActivity() == null || noNews == null) {
            //we need to wait while getActivity() returns not null and the view is created to show news
            newsToShow = news;
            return;
        }
        // An empty result shows the "no news" text and an alert but leaves any existing adapter
        // content in place.
        if (news.size() == 0) {
            noNews.setVisibility(View.VISIBLE);
            showCantLoadRssAlert(getString(R.string.news_not_found));
        } else {
            noNews.setVisibility(View.INVISIBLE);
            // A non-empty list resets the end-of-feed state: the "no more" marker is hidden and
            // scroll notifications resume.
            loadingMoreNewsIndicator.findViewById(R.id.no_more).setVisibility(View.INVISIBLE);
            scrollListener.setStopNotify(false);

            newsList.setVisibility(View.VISIBLE);
            // The adapter is created once and refilled on later refreshes.
            if (mAdapter != null) {
                mAdapter.updateContent(news);
            } else {
                mAdapter = new RssAdapter(getActivity(), news);
                newsList.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void showLoadingNewsError(String msg) {
        showCantLoadRssAlert(msg);
    }

    @Override
    public void showNewsDetailsUI(String url) {
        WebViewActivity.launch(getActivity(), url, getString(R.string.news_title));
        Log.d("MyLog", "url ========= " + url);
    }

    @Override
    public void setPresenter(NewsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Progress is shown only through showRefreshIndicator and showLoadingMoreIndicator, so these
     * generic indicator hooks do nothing.
     */
    @Override
    public void showLoadingIndicator() {
        // empty
    }

    public void showLoadingIndicator(String loadingMessage) {
        // empty
    }

    @Override
    public void hideLoadingIndicator() {
        // empty
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // empty
    }

    @Override
    public void showRefreshIndicator(boolean show) {
        refreshLayout.setRefreshing(show);
    }

    @Override
    public void showMoreNews(ArrayList<NewsModel> moreNews) {
        // A null or empty page, which the presenter also sends after a failed load, stops paging
        // and shows the "no more" marker until a later showNews brings items.
        if (mAdapter != null && moreNews != null && moreNews.size() > 0) {
            mAdapter.insert(moreNews);
        } else {
            scrollListener.setStopNotify(true);
            loadingMoreNewsIndicator.findViewById(R.id.no_more).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadingMoreIndicator(boolean show) {
        loadingMoreNewsIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
