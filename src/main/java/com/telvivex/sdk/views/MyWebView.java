/*
 * Both constructors enable JavaScript right after construction, so pages loaded into any instance
 * can run scripts.
 */
package com.telvivex.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 打开javascript的WebView(聊天页、游戏页)
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
