/*
 * Splits a gift list into grid pages of eight, each page inflating a GridView backed by a
 * GiftGridViewAdapter over that page's slice. The list comes only from setGiftList, since the
 * constructor keeps just the activity, so it must be set before the pager asks for pages.
 */
package com.telvivex.sdk.room;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.RoomBaseActivity;
import com.telvivex.sdk.adapter.GiftGridViewAdapter;
import com.telvivex.sdk.dal.Gift;

import java.util.ArrayList;
import java.util.List;

public class GiftViewPagerAdapter extends PagerAdapter {
	private List<GridView> dataView = new ArrayList<GridView>();
	private RoomBaseActivity instance;
	private List<Gift> giftList = new ArrayList<Gift>();
	/**
	 * Gifts shown per grid page.
	 */
	private int pagerSize = 8;

	public GiftViewPagerAdapter(List<Gift> giftList, Activity act) {
		instance = (RoomBaseActivity) act;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		// Ceiling division: 17 gifts gives 2 + 1 = 3 pages, and an empty list gives 0.
		int __count = giftList.size() / pagerSize + (giftList.size() % pagerSize == 0 ? 0 : 1);
		return __count;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(dataView.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int _beg = position * pagerSize;
		// Clamped so the last page holds the remainder; with 17 gifts, page 2 covers only index
		// 16.
		int _end = Math.min((position + 1) * pagerSize, giftList.size());
		List<Gift> tempGiftList = new ArrayList<Gift>();
		for(int i = _beg; i < _end; i++) {
			tempGiftList.add(giftList.get(i));
		}
		GridView mGridView = (GridView) LayoutInflater.from(
				instance.getApplicationContext()).inflate(
				R.layout.xiu_frag_room_gift, null);
		GiftGridViewAdapter mAdapter = new GiftGridViewAdapter(instance);
		mAdapter.setGiftList(tempGiftList);
		mGridView.setAdapter(mAdapter);
		// add(index, view) inserts and shifts later entries rather than replacing, and needs
		// position no greater than the list's current size.
		dataView.add(position, mGridView);
		container.addView(dataView.get(position));
		return dataView.get(position);
	}

	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}

}
