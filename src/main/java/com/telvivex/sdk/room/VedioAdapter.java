/*
 * A pager adapter over a caller-supplied list of FrameLayout pages. Each page is the list's view
 * at that position, detached from any earlier parent before it is added.
 */
package com.telvivex.sdk.room;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 多麦视频翻页: 每页一个麦的视频框
 */
public class VedioAdapter extends PagerAdapter {

	/**
	 * setDataView keeps the caller's own list, so later changes to that list change the pages.
	 * Call notifyDataSetChanged after making such changes.
	 */
	private List<FrameLayout> dataView = new ArrayList<FrameLayout>();

	public List<FrameLayout> getDataView() {
		return dataView;
	}

	public void setDataView(List<FrameLayout> dataView) {
		this.dataView = dataView;
	}

	@Override
	public int getCount() {
		return dataView.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout view = dataView.get(position);
		// A view can have only one parent, so it is detached first; otherwise addView would throw
		// IllegalStateException.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged rebuild all pages instead of keeping the
		// old ones.
		return POSITION_NONE;
	}
}
