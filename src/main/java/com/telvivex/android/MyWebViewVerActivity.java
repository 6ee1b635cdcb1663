/*
 * Fills the whole screen with a JavaScript-enabled WebView that loads the intent's "url" extra.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvivex.sdk.TelvivexBaseActivity;

/**
 * 竖屏游戏页: 全屏 WebView 打开 "url"
 */
public class MyWebViewVerActivity extends TelvivexBaseActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onDestroy() {
		// Loading a blank page before teardown replaces the loaded page, so its content stops
		// before the activity goes.
		webView.loadUrl("about:blank");
		super.onDestroy();
	}
}
