/*
 * Creates a FamilyRankFragment for each page from the current category and the page's 1-based
 * span.
 */
package com.telvivex.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.sdk.FamilyRankFragment;

/**
 * 家族排行榜分页: 当前榜单类别(1 礼物收入 2 直播时长 3 新增主播)按时间跨度分页, 换类别后各页重新加载
 */
public class FamilyRankPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * FamilyInsideRankPagerAdapter also reads this array, so changing these entries changes both
	 * pagers' page counts and titles.
	 */
	public static final String[] TITLES = { "日榜", "周榜", "月榜", "总榜" };
	private int category;

	public FamilyRankPagerAdapter(FragmentManager fm, int category) {
		super(fm);
		this.category = category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public Fragment getItem(int position) {
		return FamilyRankFragment.newInstance(category, position + 1);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported gone, so after setCategory and notifyDataSetChanged all pages are
		// rebuilt through getItem.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}
}
