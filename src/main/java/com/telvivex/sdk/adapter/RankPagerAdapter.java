/*
 * Builds RankFragment pages from the current category, the 1-based span and a room id of 0.
 */
package com.telvivex.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.sdk.RankFragment;

/**
 * 排行榜分页: 当前榜单类别(1 明星 2 富豪 3 礼物之星)按时间跨度分页, 换类别后各页重新加载
 */
public class RankPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * RankFansPagerAdapter also uses this array for its titles and page count.
	 */
	public static final String[] TITLES = { "日榜", "周榜", "月榜", "总榜" };
	private int category;

	public RankPagerAdapter(FragmentManager fm, int category) {
		super(fm);
		this.category = category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public Fragment getItem(int position) {
		return RankFragment.newInstance(category, position + 1, 0);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as removed makes notifyDataSetChanged rebuild all pages, which is
		// how a setCategory change reaches them.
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
