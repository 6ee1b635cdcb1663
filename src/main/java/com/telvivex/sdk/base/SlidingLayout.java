/*
 * Wraps the support library's SlidingPaneLayout so that swipe handling can be switched off at
 * runtime. While slideable is false, both touch hooks return false without reaching the parent
 * class.
 */
package com.telvivex.sdk.base;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 滑动返回的布局(支持库的SlidingPaneLayout), 没有上一页截图时可关掉滑动
 */
public class SlidingLayout extends SlidingPaneLayout {

	/**
	 * Starts true, so sliding works until setSlideable(false) is called.
	 */
	private boolean slideable = true;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideable(boolean slideable) {
		this.slideable = slideable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits: with slideable false the super call is skipped, so the pane
		// neither intercepts nor consumes the gesture.
		return slideable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slideable && super.onTouchEvent(ev);
	}

	public static class SimpleSlideListener extends SimplePanelSlideListener {
	}
}
