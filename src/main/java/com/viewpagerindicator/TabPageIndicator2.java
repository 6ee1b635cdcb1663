/*
 * Builds one TextView tab per adapter page inside a horizontally scrolling LinearLayout and keeps
 * the selected tab centred. It registers itself as the pager's page listener, so setViewPager
 * needs an adapter already set, and passes each event on to the listener given to
 * setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 直播页的频道标签栏(仿 TabPageIndicator): 标签按文字宽度排开, 可横向滚动;
 * 频道列表会更新, 所以每次 setViewPager 都按适配器重建标签.
 */
public class TabPageIndicator2 extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * Outer listener; the pager's own listener slot is taken by this view.
	 */
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		// Clearing first keeps a repeated setViewPager from stacking old tabs.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy per tab so each click goes to its own page.
			final int index = i;
			TextView tabView = new TextView(getContext());
			tabView.setText(adapter.getPageTitle(i));
			tabView.setGravity(Gravity.CENTER);
			tabView.setPadding(24, 0, 24, 0);
			tabView.setTextColor(getResources().getColorStateList(R.color.xiu2_tab_text));
			tabView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setCurrentItem(view.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		// Setting the pager here calls onPageSelected when the page changes, which comes back to
		// this method with the same item; the pager then sees no change, so the loop ends.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View child = mTabLayout.getChildAt(i);
			child.setSelected(i == item);
			if (i == item) {
				// Centres the tab: left 300, width 100 in a 500-wide bar scrolls to 300 − 200 =
				// 100; negative targets are clamped to 0 by the scroll view.
				smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
