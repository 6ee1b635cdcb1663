/*
 * Pages FamilyInsideRankFragment instances for one family, taking its page titles and page count
 * from FamilyRankPagerAdapter.TITLES.
 */
package com.telvivex.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.sdk.FamilyInsideRankFragment;

/**
 * 家族内排行榜分页: 当前榜单类别(1 明星榜 2 富豪榜)按时间跨度分页, 换类别后各页重新加载
 */
public class FamilyInsideRankPagerAdapter extends FragmentStatePagerAdapter {

	private int category;
	private int familyId;

	public FamilyInsideRankPagerAdapter(FragmentManager fm, int category, int familyId) {
		super(fm);
		this.category = category;
		this.familyId = familyId;
	}

	/**
	 * Only stores the value. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
	 * then destroys every page and getItem rebuilds it with the new category.
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 maps to span 1, and position 3 maps to span 4.
		return FamilyInsideRankFragment.newInstance(category, position + 1, familyId);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return FamilyRankPagerAdapter.TITLES[position];
	}

	@Override
	public int getCount() {
		return FamilyRankPagerAdapter.TITLES.length;
	}
}
