/*
 * Asks its parent not to intercept touches on every intercept check, so an enclosing pager cannot
 * take horizontal swipes that start inside this one.
 */
package com.telvivex.sdk.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在另一个ViewPager里的ViewPager: 滑动时不让父控件拦截
 */
public class ChildViewPager2 extends ViewPager {

	public ChildViewPager2(Context context) {
		super(context);
	}

	public ChildViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
