/*
 * Shows the bundled protocol.html asset in the shared about-us layout, titled with the protocol
 * string, and the left nav button closes the screen. Unlike MyWebViewActivity it leaves JavaScript
 * at the WebView default, which is off.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProtocolActivity extends TelvivexBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		LinearLayout navBar = (LinearLayout) findViewById(R.id.nav_bar);
		((TextView) navBar.findViewById(R.id.home_tag_title)).setText(R.string.protocol);
		navBar.findViewById(R.id.nav_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((WebView) findViewById(R.id.web_view)).loadUrl("file:///android_asset/protocol.html");
	}
}
