/*
 * The rewards tab of a charger's details: a WebView that loads the rewards program page for the
 * current charger using the account token. After each page load on KitKat and later, scripts
 * rebind three page elements to go to fixed addresses. onPageStarted catches those addresses, and
 * paths whose last segment names enrolment or session details, and opens the zip-code screen,
 * sign-up or session history instead. A page script can also open sign-up through the signUp
 * JavaScript object. Instances must come from create, which sets the fragment and prepares the
 * WebView before setJuiceBox triggers the first load.
 */
package com.renlario.juicebox.rewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.renlario.juicebox.Facility;
import com.renlario.juicebox.FacilityListener;
import com.renlario.juicebox.FacilityView;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.model.BoxStatus;
import com.renlario.juicebox.model.Charger;
import com.renlario.juicebox.model.Device;
import com.renlario.juicebox.unit_details.UnitDetailFragment;

public class RewardsPage extends RelativeLayout implements FacilityView {

    /**
     * The fragment serves both as the launcher for the zip-code and sign-up activities and as the
     * target of the history refresh.
     */
    private UnitDetailFragment unitDetails;
    private Charger juiceBox;
    private WebView webView;

    /**
     * The constructors do not set up the WebView; create does that after inflation.
     */
    public RewardsPage(Context context) {
        super(context);
    }

    public RewardsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.rewards_web);
        // Caching is off and reloadPage also clears the cache, so every load fetches the page
        // again.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Page scripts can call signUp.performClick() to open the native sign-up screen.
        webView.addJavascriptInterface(new JsBridge(),"signUp");
        webView.setWebViewClient(new RewardsWebViewClient());
    }

    private void openUnitDetails() {
        unitDetails.refreshHistory();
    }

    /**
     * Does nothing until a charger is set. Any exception from starting the activity is printed and
     * not passed on.
     */
    private void openSignUp() {
        if (juiceBox == null) {
            return;
        }
        try {
            RewardsSignUpActivity.start(unitDetails, juiceBox.getId());
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    private class RewardsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // evaluateJavascript exists only from KitKat on. On older versions the three elements
            // keep the page's own behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(buildClickScript("setzipcode", "https://rewards.example/juicepoints/request_zip"),null);
                webView.evaluateJavascript(buildClickScript("signup4rewards", "https://rewards.example/rewards/enroll"),null);
                webView.evaluateJavascript(buildClickScript("showsessiondetails", "https://rewards.example/juicepoints/showsessiondetails"),null);
            }
            // onPageStarted hides the view for ordinary pages, so the page becomes visible only
            // once it has finished loading.
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (url == null) {
                return;
            }
            // URLs without a path have no last segment
            String lastSegment = Uri.parse(url).getLastPathSegment();
            // A URL with no path gives a null last segment. An empty string lets the contains
            // checks below run without a null check.
            if (lastSegment == null) {
                lastSegment = "";
            }
            // The zip-code screen opens only on an exact match, and juiceBox must already be set.
            if (url.equals("https://rewards.example/juicepoints/request_zip")) {
                SetZipCodeActivity.start(unitDetails, juiceBox.getId());
                view.stopLoading();
            } else if (url.equals("https://rewards.example/rewards/enroll") || url.equals("https://rewards.example/juicepoints/enroll") || lastSegment.contains("enroll")){
                openSignUp();
                view.stopLoading();
                reloadPage();
            } else if (url.equals("https://rewards.example/juicepoints/showsessiondetails") || lastSegment.contains("showsessiondetails")) {
                openUnitDetails();
                view.stopLoading();
            } else {
                // Intercepted addresses skip this branch, so only pages that really load are
                // hidden until onPageFinished.
                webView.setVisibility(View.INVISIBLE);
            }
        }
    }

    class JsBridge {
        @JavascriptInterface
        public void performClick() {
            openSignUp();
        }
    }

    @Override
    public Facility getFacility() {
        return Facility.REWARDS;
    }

    @Override
    public boolean hasFacility(Facility facility) {
        return facility == Facility.REWARDS;
    }

    /**
     * The manager, device info, status and scroll position are ignored; the page depends only on
     * the charger.
     */
    @Override
    public void setManager(FacilityListener manager) {

    }

    @Override
    public void setJuiceBox(Charger juiceBox) {
        // A null charger is ignored, so the previous charger and page stay in place.
        if (juiceBox == null) {
            return;
        }
        this.juiceBox = juiceBox;
        reloadPage();
    }

    @Override
    public void setJuiceBoxInfo(Device info) {

    }

    @Override
    public void setJuiceBoxState(BoxStatus state) {

    }

    @Override
    public void setVisibility(float y) {

    }

    /**
     * Requires setupWebView and a non-null juiceBox. The charger builds the address from the
     * account token and the rewards program URL.
     */
    public void reloadPage() {
        webView.clearCache(true);
        String url = juiceBox.buildUrl(JuiceBoxApp.getInstance().getAccountToken(), RewardsLinks.getRewardProgramUrl());
        webView.loadUrl(url);
    }

    /**
     * unitDetails must be assigned and the WebView set up before the page is used, and
     * setupWebView can only run after inflation because it looks up rewards_web by id.
     */
    public static RewardsPage create(Context context, UnitDetailFragment unitDetails) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RewardsPage rewardsPage = (RewardsPage) layoutInflater.inflate(R.layout.rewards_page, null);
        rewardsPage.unitDetails = unitDetails;
        rewardsPage.setupWebView();
        return rewardsPage;
    }

    /**
     * Only RESULT_OK reloads, for example after a zip code was saved. A cancelled screen leaves
     * the current page as it is.
     */
    public void onActivityResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            reloadPage();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public void refresh() {
        reloadPage();
    }

    /**
     * For example, id setzipcode gives a script that sets that element's onclick to navigate to
     * url. If the page has no element with that id, the script fails inside the page and nothing
     * is rebound.
     */
    private String buildClickScript(String id, String url) {
        return String.format("document.getElementById('%s').onclick = function() { window.location.href = '%s'; }", id, url);
    }
}
