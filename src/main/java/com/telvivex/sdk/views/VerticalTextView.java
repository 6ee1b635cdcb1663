/*
 * Rewrites every text passed to setText by joining its characters with newlines, so each sits on
 * its own line; null passes through unchanged.
 */
package com.telvivex.sdk.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 竖排文字: 每个字一行
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text == null ? null : TextUtils.join("\n", text.toString().split("")), type);
	}
}
