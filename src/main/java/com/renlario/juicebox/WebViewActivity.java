/*
 * Displays one URL in a WebView, with an optional titled action bar that offers up-navigation and
 * a share action. readExtras fills url, the action-bar title and the article title from the intent
 * before anything is shown; without a title extra the action bar is hidden. The share intent is
 * built in onCreate and again in onCreateOptionsMenu, because the share provider exists only after
 * the menu is inflated. Each resume starts a new news-detail session, which is tracked on the
 * following pause.
 */
package com.renlario.juicebox;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ShareActionProvider;

import com.renlario.juicebox.analytics.session.NewsDetailScreenSession;

/**
 * Set valid extras if you want an action bar with browser options.
 * Use this class to load any URL.
 */
public class WebViewActivity extends BaseActivity
{
    /**
     * Sets only the URL and title extras; the article title extra is not set here, so shares from
     * such a launch use the default subject.
     */
    public static void launch(Activity activity, String url, String actionBarTitle)
    {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WEB_PAGE_URL_EXTRA_KEY, url);
        intent.putExtra(ACTION_BAR_EXTRA_KEY, actionBarTitle);
        activity.startActivity(intent);
    }

    private NewsDetailScreenSession pageTracker;
    private ShareActionProvider shareProvider;
    private String url;
    private String actionBarTitle;
    private String articleTitle;
    private static final String WEB_PAGE_URL_EXTRA_KEY = "web_page_url_extra_key";
    private static final String ACTION_BAR_EXTRA_KEY = "action_bar_extra_key";
    private static final String ARTICLE_TITLE_EXTRA_KEY = "article_title_extra_key";

    /**
     * Does nothing until onCreateOptionsMenu has supplied the provider, which makes the call from
     * onCreate harmless.
     */
    private void setShareIntent(Intent shareIntent)
    {
        if (shareProvider != null)
        {
            shareProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Shares the URL as plain text, with the article title as subject, or the sharing_news_title
     * string when no title was given.
     */
    private Intent createShareIntent()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, (articleTitle == null ?
                getString(R.string.sharing_news_title) : articleTitle));
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);

        return shareIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_install_guide);

        readExtras(getIntent());

        WebView webView = (WebView) findViewById(R.id.install_guide_view);
        webView.loadUrl(url);

        ActionBar management = getActionBar();

        if (actionBarTitle == null)
        {
            management.hide();
        }
        else
        {
            management.setTitle(actionBarTitle);
            management.setDisplayHomeAsUpEnabled(true);

            setShareIntent(createShareIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.web_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        shareProvider = (ShareActionProvider) item.getActionProvider();
        setShareIntent(createShareIntent());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up finishes the activity, and the item is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (pageTracker != null)
        {
            pageTracker.track(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.pageTracker = new NewsDetailScreenSession();
    }

    /**
     * url falls back to a fixed default, kept when the intent is null or lacks the URL extra; the
     * two title fields stay null unless their extras are present.
     */
    private void readExtras(Intent intent)
    {
        url = "http://vendor.example/quick_starting_guide/";
        if (intent == null)
        {
            return;
        }
        else if (intent.hasExtra(WEB_PAGE_URL_EXTRA_KEY))
        {
            url = intent.getExtras().getString(WEB_PAGE_URL_EXTRA_KEY);
        }

        if (intent.hasExtra(ACTION_BAR_EXTRA_KEY))
        {
            actionBarTitle = intent.getExtras().getString(ACTION_BAR_EXTRA_KEY);
        }

        if (intent.hasExtra(ARTICLE_TITLE_EXTRA_KEY))
        {
            articleTitle = intent.getExtras().getString(ARTICLE_TITLE_EXTRA_KEY);
        }
    }
}
