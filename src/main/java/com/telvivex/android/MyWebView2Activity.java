/*
 * Shows a web page whose address comes from the "url" extra, and titles the screen with the page's
 * own title once that title arrives. The WebViewClient handles link clicks: a link to the payment
 * host closes the activity, and any other link loads in this same view. Pausing the screen reloads
 * the page.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyWebView2Activity extends TelvivexBaseActivity {
	private LinearLayout navBar;
	private TextView titleView;
	private ImageButton leftBtn;
	private MyWebView2Activity instance;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_protocol);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText("银行卡充值");
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		// The extras are used without checks, so the starting intent must carry the url string.
		String _url = this.getIntent().getExtras().getString("url");

		webView = (WebView) this.findViewById(R.id.web_view);
		webView.loadUrl(_url);

		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}

		};
		webView.setWebChromeClient(wvcc);
		webView.setWebViewClient(new WebViewClient() {//截获打开新页面的链接，只能在当前webview打开
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the http form and the scheme-less form of the payment host match. Other
				// addresses, including an https one, load here instead.
				if (url.startsWith("http://newpay.payhost.example/")|| url.startsWith("newpay.payhost.example/")) {
					instance.finish();
				} else {
					webView.loadUrl(url);
				}
				// Returning true tells WebView the link was handled here, so it does not load the
				// url itself.
				return true;
			}
		});

	}

	public void onPause() {
		// Reloads before pausing, so the page starts over when the user comes back.
		webView.reload();
		super.onPause();
	}

}
