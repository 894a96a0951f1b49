/*
 * Checks the news screens against a FeedServer reached through the JVM's HTTP proxy port. One test
 * pages through RssNewsActivity's list, opens an article in WebViewActivity and reads the share
 * intent. Another calls NewsFactory directly to show which feed items are dropped. The last checks
 * how WebViewActivity uses its extras. Setup sets http.proxyPort to the server's port, and
 * teardown resets it before stopping the server.
 */
package com.renlario.juicebox.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.juicebox.CoreTestBase;
import com.renlario.juicebox.PackageMonitorHost;
import com.renlario.juicebox.R;
import com.renlario.juicebox.WebViewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.feed.FeedServer;

/** The news list against the feed stand-in, reached through the JVM's proxy setting. */
@Config(shadows = PackageMonitorHost.class)
public class NewsTest extends CoreTestBase {
    /**
     * One feed server per test, since JUnit creates a new instance of the class for each test.
     */
    FeedServer feed = new FeedServer();

    @Before
    public void startFeed() throws Exception {
        // start(0) picks a free port and returns it, and HTTP requests are then sent through it as
        // the proxy.
        System.setProperty("http.proxyPort", String.valueOf(feed.start(0)));
    }

    @After
    public void stopFeed() {
        // Resets the proxy port to a fixed value so later code does not reach this stopped server.
        System.setProperty("http.proxyPort", "9");
        feed.stop();
    }


    @Test
    public void theListShowsAFeedPageLoadsTheNextAtTheEndAndATapOpensTheArticle() throws Exception {
        // Seeds 13 items. Pages hold 10, so the list first shows 10 rows and later 13, each time
        // plus one extra row.
        feed.seedDefault(13);
        RssNewsActivity activity = Robolectric.buildActivity(RssNewsActivity.class).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 1);
        assertEquals(text(R.string.news_title), activity.getActionBar().getTitle().toString());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("JuiceNet news 1", ((TextView) first.findViewById(R.id.news_title)).getText().toString());
        assertEquals("News item 1 about home charging.", ((TextView) first.findViewById(R.id.news_description)).getText().toString());

        // scrolled to the end: page 1 is added, then page 2 (empty) ends the paging
        list.setSelection(10);
        waitFor(() -> list.getAdapter().getCount() == 13 + 1);
        list.setSelection(13);
        // The no_more view appearing is the sign that paging stopped.
        waitFor(() -> activity.findViewById(R.id.no_more).getVisibility() == View.VISIBLE);
        // Pages are numbered from 0, and each was requested exactly once, in order.
        assertEquals(List.of(0, 1, 2), feed.getPagesServed());

        // a tap opens the article in the web view, titled as news
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Runs the full lifecycle and shows the window before the web view, action bar and share
        // action are read.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().visible().get();
        assertEquals("http://news-rss.example/news/1.html",
                shadowOf((WebView) web.findViewById(R.id.install_guide_view)).getLastLoadedUrl());
        assertEquals(text(R.string.news_title), web.getActionBar().getTitle().toString());
        // the share action (its provider keeps the intent in the platform's chooser model) sends the article's link
        Object chooser = ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
                ClassParameter.from(android.content.Context.class, web), ClassParameter.from(String.class, "share_history.xml"));
        // Returns the intent the share provider stored in the chooser model for that history file.
        Intent share = ReflectionHelpers.callInstanceMethod(chooser, "getIntent");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://news-rss.example/news/1.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void itemsWithoutTitleDateOrAValidLinkAreSkipped() throws Exception {
        // Four items: one complete, and three each missing one required part (title, date or a
        // parseable link).
        feed.addItem(new FeedServer.Item("Kept", "<p>text</p>", "http://news-rss.example/k.html", new Date(), null));
        feed.addItem(new FeedServer.Item(null, "<p>no title</p>", "http://news-rss.example/a.html", new Date(), null));
        feed.addItem(new FeedServer.Item("No date", "<p>x</p>", "http://news-rss.example/b.html", null, null));
        feed.addItem(new FeedServer.Item("Bad link", "<p>x</p>", "not a link", new Date(), null));
        final List<ArrayList<NewsModel>> loaded = new ArrayList<>();
        // Loads page 0 from the same feed address and page parameter the presenter uses, so the
        // parsing matches the screen's.
        new NewsFactory().createNewsModelList(NewsPresenter.RSS_LINK, NewsPresenter.PAGE_QUERY_PARAMETER, 0,
                new RssCallback<ArrayList<NewsModel>>() {
                    public void onRssLoaded(ArrayList<NewsModel> result) { loaded.add(result); }
                    // A load failure fails the test at once instead of letting the wait time out.
                    public void onFailToLoadRss(String message) { throw new AssertionError(message); }
                });
        waitFor(() -> !loaded.isEmpty());
        // Only the complete item survives, and its publication time was parsed.
        assertEquals(1, loaded.get(0).size());
        assertEquals("Kept", loaded.get(0).get(0).getTitle());
        assertNotNull(loaded.get(0).get(0).getPublicationTime());
    }

    @Test
    public void theWebViewShowsAnyAddressWithTheActionBarOnlyWhenTitled() throws Exception {
        // create() alone is enough, since the URL is loaded and the action bar set up during
        // onCreate.
        WebViewActivity titled = Robolectric.buildActivity(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("web_page_url_extra_key", "http://news-rss.example/news/2.html")
                .putExtra("action_bar_extra_key", "News")).create().get();
        assertEquals("http://news-rss.example/news/2.html",
                shadowOf((WebView) titled.findViewById(R.id.install_guide_view)).getLastLoadedUrl());
        assertTrue(titled.getActionBar().isShowing());
        assertEquals("News", titled.getActionBar().getTitle().toString());

        // Without the action-bar extra, the action bar is hidden.
        WebViewActivity bare = Robolectric.buildActivity(WebViewActivity.class, new Intent(app(), WebViewActivity.class)
                .putExtra("web_page_url_extra_key", "http://news-rss.example/news/3.html")).create().get();
        assertFalse(bare.getActionBar().isShowing());
    }
}
