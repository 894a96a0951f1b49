/*
 * Hosts the news screen: it reuses or adds a NewsFragment in the frame layout, builds a
 * DaggerNewsComponent around that fragment so the injected NewsPresenter is tied to it, and sets
 * up the action bar, whose up button closes the activity.
 */
package com.renlario.juicebox.rss;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import javax.inject.Inject;

import com.renlario.juicebox.BaseActivity;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.util.FragmentTransactions;

public class RssNewsActivity extends BaseActivity {

    @Inject
    NewsPresenter mNewsPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        NewsFragment newsFragment = (NewsFragment) getFragmentManager().findFragmentById(R.id.frame_layout);

        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only when none is found; either way the presenter is built against the fragment
        // now in the container.
        if(newsFragment == null) {
            newsFragment = NewsFragment.newInstance();
            FragmentTransactions.addFragment(getFragmentManager(), newsFragment, R.id.frame_layout);
        }

        // Injection must follow the fragment lookup because the module takes the fragment as the
        // view; the application component comes from the app singleton.
        DaggerNewsComponent.builder().applicationComponent(JuiceBoxApp.getInstance().getAppComponent())
                .newsPresenterModule(new NewsPresenterModule(newsFragment))
                .build().inject(this);


        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_header);
        actionBar.setTitle(getString(R.string.news_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // After finish, the home case still returns whatever the superclass reports.
        return super.onOptionsItemSelected(item);
    }
}
