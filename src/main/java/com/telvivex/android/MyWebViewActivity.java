/*
 * Opens the page named by the intent's "url" extra in a WebView with JavaScript on, and shows each
 * page's title in the nav bar as it arrives. The left nav button closes the screen.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页界面(广告、活动、帮助、应用推荐): 打开 "url", 标题取自网页
 */
public class MyWebViewActivity extends TelvivexBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		LinearLayout navBar = (LinearLayout) findViewById(R.id.nav_bar);
		final TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		navBar.findViewById(R.id.nav_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
		});
		// A plain WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
