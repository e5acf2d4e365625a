/*
 * Configures a WebView from the com.tencent.smtt SDK in both constructors. It turns on JavaScript
 * and DOM storage and fits pages to the view width through wide viewport and overview mode.
 */
package com.pellatra.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5内核WebView，开启js，链接在本WebView内打开
 */
public class X5WebView extends WebView {

	public X5WebView(Context context) {
		super(context);
		init();
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every requested URL is loaded into this same view, and returning true tells the
				// engine the navigation has been handled here.
				view.loadUrl(url);
				return true;
			}
		});
	}
}
