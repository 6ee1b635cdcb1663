/*
 * Swaps ViewPager's private mScroller through reflection for a Scroller that multiplies each
 * scroll's duration by scrollFactor, read at scroll time.
 */
package com.telvivex.sdk.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 可调翻页速度的 ViewPager(广告轮播): 翻页动画时长乘以 setScrollDurationFactor 的倍数
 */
public class ViewPagerCustomDuration extends ViewPager {

	private double scrollFactor = 1;

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			// If the field is missing or inaccessible the exception is swallowed, the default
			// scroller stays and the factor has no effect.
			field.set(this, new Scroller(context) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// A 250 ms scroll with factor 4 runs 1000 ms; the int cast truncates
					// fractions.
					super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
				}
			});
		} catch (Exception e) {
		}
	}

	public void setScrollDurationFactor(double scrollFactor) {
		this.scrollFactor = scrollFactor;
	}
}
