/*
 * A WebView that, in each constructor, replaces the default user agent with a fixed template
 * filled in with this device's details.
 */
package com.renlario.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewWithAgent extends WebView {

	public WebViewWithAgent(Context context) {
		super(context);
		setUserAgent();
	}

	private void setUserAgent() {
		String userAgent = "Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 " +
				"(KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
		// The three %s slots are filled in order with Build.VERSION.RELEASE, Build.DEVICE and
		// Build.ID, giving "Android <release>; <device> Build/<id>" inside the parentheses.
		userAgent = String.format(userAgent, Build.VERSION.RELEASE, Build.DEVICE, Build.ID);
		// This changes only this view's own settings, so other WebViews keep their default agent.
		getSettings().setUserAgentString(userAgent);
	}

	public WebViewWithAgent(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUserAgent();
	}

	public WebViewWithAgent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUserAgent();
	}

	public WebViewWithAgent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setUserAgent();
	}

	public WebViewWithAgent(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
		setUserAgent();
	}
}
