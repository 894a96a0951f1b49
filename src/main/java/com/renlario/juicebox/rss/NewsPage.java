/*
 * A FrameLayout page that hosts the news fragment and identifies itself as Facility.NEWS.
 * instantiate returns the page already holding the fragment's view when there is one. Otherwise it
 * inflates page_news, looks up the fragment and builds a component that makes a NewsPresenter on
 * that fragment and injects it into mNewsPresenter. The device, charger, status, manager and alpha
 * callbacks are no-ops.
 */
package com.renlario.juicebox.rss;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renlario.juicebox.Facility;
import com.renlario.juicebox.FacilityListener;
import com.renlario.juicebox.FacilityView;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;

import javax.inject.Inject;

public class NewsPage extends FrameLayout implements FacilityView {
    /**
     * Fragment found by instantiate, which is also the view the injected presenter drives.
     */
    private NewsFragment newsFragment;

    @Inject
    NewsPresenter mNewsPresenter;

    public NewsPage(Context context) {
        super(context);
    }

    @Override
    public Facility getFacility() {
        return Facility.NEWS;
    }

    @Override
    public boolean hasFacility(Facility facility) {
        // Only NEWS matches, so this page answers to exactly one facility.
        return facility == Facility.NEWS;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public static NewsPage instantiate(Activity activity) {
        NewsFragment fragment = (NewsFragment) activity.getFragmentManager().findFragmentById(R.id.news_fragment);
        // When the fragment's view is already attached, its parent is taken to be the existing
        // NewsPage and returned, and no second presenter is built.
        if (fragment != null && fragment.getView() != null && fragment.getView().getParent() != null) {
            return (NewsPage) fragment.getView().getParent();
        }

        NewsPage newsPage = (NewsPage) LayoutInflater.from(activity).inflate(R.layout.page_news, null, false);
        // The presenter module wraps this fragment, so the presenter's setupListeners hands itself
        // to the fragment through setPresenter.
        newsPage.newsFragment = (NewsFragment) activity.getFragmentManager().findFragmentById(R.id.news_fragment);
        // Each pass through this path builds a new component and so a new presenter.
        DaggerNewsPageComponent.builder()
                .applicationComponent(JuiceBoxApp.getInstance().getAppComponent())
                .newsPresenterModule(new NewsPresenterModule(newsPage.newsFragment))
                .build()
                .inject(newsPage);
        return newsPage;
    }

    public NewsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsPage(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public View getView() { return this; }

    /**
     * Alpha changes are ignored for this page.
     */
    @Override
    public void setVisibility(float alpha) {}

    @Override
    public void setJuiceBoxInfo(Device deviceInfo) {

    }

    @Override
    public void setJuiceBox(Charger juicebox) {

    }

    @Override
    public void setJuiceBoxState(BoxStatus boxStatus) {

    }

    @Override
    public void setManager(FacilityListener manager) {

    }
}
