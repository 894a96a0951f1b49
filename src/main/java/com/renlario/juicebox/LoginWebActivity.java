/*
 * Runs the rewards site's sign-in pages in a WebView and returns the login token to the caller.
 * initWebView clears history, form data, cache and cookies, then loads the manage URL.
 * LoginWebViewClient hides the view on each page start and, on each finish, decides by host and
 * path whether to inject a string-resource script, reveal the page or send the user back to the
 * manage URL. Page scripts reach LoginScriptInterface through the "HTMLOUT" bridge. Its showHTML
 * either finishes with RESULT_OK and the token in "login_token", or opens the retry dialog shared
 * with load errors.
 */
package com.renlario.juicebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlario.juicebox.analytics.EventBus;
import com.renlario.juicebox.analytics.events.linking.LoginScreenEvent;
import com.renlario.juicebox.analytics.events.linking.TokenFailureEvent;
import com.renlario.juicebox.analytics.events.linking.TokenObtainedEvent;
import com.renlario.juicebox.rewards.RewardsLinks;
import com.renlario.ui.ThemedDialogBuilder;

import java.util.Arrays;
import java.util.List;

/**This class handles the javascript interfacing with the login/registration website*/
public class LoginWebActivity extends BaseActivity {

    private WebView webView;
    /**
     * Lets the login-screen analytics event be posted at most once per activity instance, however
     * often the login page reloads.
     */
    private boolean analyticsSent=false;

    /**
     * Must run after setContentView, because it looks the view up by id. Clearing history, form
     * data, cache and cookies before the first load means no earlier session is reused, so the
     * site asks for credentials again.
     */
    @JavascriptInterface
    public void initWebView() {
        webView = (WebView) findViewById(R.id.web_login_view);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if(Build.VERSION.SDK_INT>=19){
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else{
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes the annotated methods of LoginScriptInterface to page JavaScript as
        // window.HTMLOUT. WebView invokes them on a background thread, which is why they hand UI
        // work to runOnUiThread.
        webView.addJavascriptInterface(new LoginScriptInterface(), "HTMLOUT");
        webView.setWebViewClient(new LoginWebViewClient());
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookie();
        webView.loadUrl(RewardsLinks.getManageUrl());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_web_login);
        findViewById(R.id.progress_bar_l).setVisibility(View.VISIBLE);
        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history. Since initWebView cleared it, Back on the first page
        // falls through and closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void startLogin(Activity activity) {
        // On success the caller's onActivityResult gets RESULT_OK with the token under
        // "login_token" for this request code.
        activity.startActivityForResult(new Intent(activity, LoginWebActivity.class), 358);
    }

    /**This class handles events sent through javascript on the login/reg pages*/
    @SuppressWarnings("UnusedDeclaration")
    class LoginScriptInterface {

        @JavascriptInterface
        public void showHTML(String html) {
            //html = login token

            Log.d("LOginResp", html == null || html.equals("undefined") ? String.valueOf(html) : "login token received");
            // A null value or the literal text "undefined" counts as no token: a failure event is
            // posted and the retry dialog is shown.
            if(html==null||html.equals("undefined")){
                EventBus.getInstance().post(new TokenFailureEvent());
                // Dialogs are built on the UI thread, like the view changes of showWebPage.
                runOnUiThread(LoginWebActivity.this::showLoadError);
            }else{
                EventBus.getInstance().post(new TokenObtainedEvent());
                Intent data = new Intent();
                data.putExtra("login_token", html);
                // setResult has to come before finish, or the caller would see the default
                // RESULT_CANCELED.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

        @JavascriptInterface
        public void showWebPage() {
            // Visibility must change on the UI thread, because bridge calls arrive on a background
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    webView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void alert(){
            // Lets page scripts raise the same retry dialog as a network error.
            runOnUiThread(LoginWebActivity.this::showLoadError);
        }

    }

    private class LoginWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hiding on every start keeps intermediate pages unseen until onPageFinished decides
            // to reveal them.
            webView.setVisibility(View.INVISIBLE);
        }

        @Override
        @JavascriptInterface
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String jsToExecute;
            Uri newLoc = Uri.parse(url);
            // URLs without a host, such as opaque javascript: or about: URLs, are ignored, so
            // finishing an injected script does not trigger another round of rules.
            if(newLoc.getHost()==null){
                return;
            }
            // Takes the first branch only when the URL contains neither "Login" nor "Register" and
            // its host is the rewards host or one of the two portal hosts. The checks are
            // case-sensitive, so a rewards URL ending in "/Account/Login" goes to the else branch.
            if ((!url.contains("Login") && !url.contains("Register")) && (newLoc.getHost().equals(Uri.parse(RewardsLinks.getRewardsUrl()).getHost()) || Uri.parse(url).getHost().equals("dashboard.chargeportal.example") || Uri.parse(url).getHost().equals("www.chargeportal.example"))) {
                // The manage page counts only on the rewards host. Its forms "Manage", "Manage/"
                // and "Manage#" are all accepted, and on it the view stays hidden while the token
                // script runs.
                if (("Manage".equals(Uri.parse(url).getLastPathSegment()) || url.endsWith("Manage") || url.endsWith("Manage/") || url.endsWith("Manage#")) && newLoc.getHost().equals(Uri.parse(RewardsLinks.getRewardsUrl()).getHost())) {
                    webView.setVisibility(View.INVISIBLE);
                    jsToExecute = getString(R.string.login_javascript);
                    webView.loadUrl(jsToExecute);
                } else {
                    // Other pages on these hosts are shown only if their last path segment matches
                    // the visibility list. Any other page is redirected to the manage URL, which
                    // keeps the user inside the sign-in flow.
                    if (matchesVisibilityList(newLoc)) {
                        // After a registration email is sent, a dialog replaces the page. Its OK
                        // button returns to the manage URL.
                        if (url.endsWith("SentEmailConfirmation") || url.endsWith("SentEmailConfirmation/")) {
                            showConfirmationEmailDialog();
                        } else {
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        webView.loadUrl(RewardsLinks.getManageUrl());
                    }
                }

            } else {
                // Login or register pages and foreign hosts get the sign-in script injected,
                // unless the URL already holds the "LoginJuiceNet" marker. In that case the page
                // is revealed and the screen event is posted once.
                if(!url.contains("LoginJuiceNet")){
                    jsToExecute = getString(R.string.javascript_jn_login);
                    webView.loadUrl(jsToExecute);
                }else{
                    webView.setVisibility(View.VISIBLE);
                    if(!analyticsSent){
                        EventBus.getInstance().post(new LoginScreenEvent());
                        analyticsSent=true;
                    }
                }
            }
        }

        private void showConfirmationEmailDialog() {
            // The dialog cannot be cancelled, so OK, which reloads the manage URL, is its only way
            // out.
            new ThemedDialogBuilder(LoginWebActivity.this)
                    .setTitle(R.string.login_confirmation_email_sent)
                    .setMessage(R.string.login_email_sent_message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            webView.loadUrl(RewardsLinks.getManageUrl());
                        }
                    }).show();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Every reported load error opens a new retry dialog.
            showLoadError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Matching is by suffix of the last path segment: an entry "Password" would match both
         * "Password" and "ResetPassword". A URL with no path segments returns false, so it is
         * redirected.
         */
        private boolean matchesVisibilityList(Uri url) {
            List<String> web_array = Arrays.asList(getResources().getStringArray(R.array.login_visibility_list));
            String lastSegment = url.getLastPathSegment();
            if (lastSegment == null) {
                return false;
            }
            boolean show=false;
            for (String s : web_array) {
                if (lastSegment.endsWith(s)) {
                    show=true;
                    break;
                }
            }
            return show;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    private void showLoadError() {
        // Skipped while finishing, so no dialog is attached to a window that is closing.
        if (isFinishing())
            return;

        // Cancel finishes without setting a result, so the caller receives RESULT_CANCELED. Try
        // again reloads the manage URL.
        new ThemedDialogBuilder(this)
                .setTitle(R.string.login_cant_load)
                .setMessage(R.string.check_connection_message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                     @Override
                 public void onClick(final DialogInterface dialogInterface, final int i) {
                        webView.loadUrl(RewardsLinks.getManageUrl());
                     }
                })
                .show();
    }
}
