/*
 * Shows a game page full screen in a custom web view, loading the address from the url extra and
 * keeping each later navigation inside the same view. The status bar is hidden through the view's
 * system UI flags, the page reloads whenever the screen pauses, and a blank page replaces it on
 * destroy.
 */
package com.telvivex.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.views.MyWebView;

public class MyWebViewGameActivity extends TelvivexBaseActivity {
	
	private MyWebViewGameActivity instance;
	private MyWebView webView;
	
	/**
	 * Marks onCreate as using API 11 calls, which setSystemUiVisibility needs.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_landscape);
		String _url = getIntent().getExtras().getString("url");
		webView=(MyWebView)findViewById(R.id.web_view);
		// flag value 4 hides the status bar while the game runs
		webView.setSystemUiVisibility(View.INVISIBLE);
		
		webView.loadUrl(_url);
		
		WebChromeClient wvcc = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		};
		
		webView.setWebChromeClient(wvcc);  
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this view and true is returned, so no outside app takes
				// over navigation.
				webView.loadUrl(url);
				return true;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		webView.loadUrl("about:blank"); 
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Reloading on each pause restarts the page, so game state held only in the page does not
		// survive leaving the screen.
		webView.reload();
		super.onPause();
	}
	
}
