/*
 * Fetches one page of an RSS feed off the main thread and hands the parsed news to a callback.
 * createNewsModelList adds the page number as a query parameter to the feed URL and starts an
 * RssLoader. The loader reads and converts the feed in the background, keeping either the list or
 * the exception. onPostExecute then calls exactly one of the two callback methods on the main
 * thread.
 */
package com.renlario.juicebox.rss;

import android.net.Uri;
import android.os.AsyncTask;

import com.renlario.juicebox.rss.saxrssreader.RssReader;

import java.net.URL;
import java.util.ArrayList;

public class NewsFactory extends AbstractNewsFactory {
    @Override
    public void createNewsModelList(String urlLink, String pageParameter, int page, RssCallback<ArrayList<NewsModel>> callback) {
        // Appends the page parameter to any query already present. For example, a URL without a
        // query, pageParameter "page" and page 2 gives the URL plus "?page=2".
        String newsUrl = Uri.parse(urlLink)
                .buildUpon()
                .appendQueryParameter(pageParameter, String.valueOf(page))
                .toString();
        // The thread pool lets this load run alongside other AsyncTasks instead of waiting behind
        // them on the default serial executor.
        new RssLoader(newsUrl, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class RssLoader extends AsyncTask<Void, Void, Void> {
        private String newsUrl;
        private Exception error;
        private ArrayList<NewsModel> resultList;
        private RssCallback<ArrayList<NewsModel>> callback;

        public RssLoader(String newsUrl, RssCallback<ArrayList<NewsModel>> callback) {
            this.newsUrl = newsUrl;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any failure is caught and kept for onPostExecute, whether it is a malformed URL,
                // a network error or a parse error. Conversion is done by the inherited
                // newsFromRssFeed.
                resultList = newsFromRssFeed(RssReader.read(new URL(newsUrl)));
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Only one of error and resultList is set by doInBackground, so the branch chooses
            // failure or success.
            if (error != null) {
                callback.onFailToLoadRss(error.getMessage());
            } else {
                callback.onRssLoaded(resultList);
            }
        }
    }

}
