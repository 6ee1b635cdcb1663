/*
 * Feeds a ViewPager with one AdsFragment per ad. When there is more than one ad, the list pages as
 * if it were endless: getCount reports Integer.MAX_VALUE and getItem folds any position back onto
 * the list with a one-step offset.
 */
package com.telvivex.android.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.sdk.dal.AdsItem;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdsAdapter extends FragmentStatePagerAdapter implements
		IconPagerAdapter {
	// 广告图片集合
	private List<AdsItem> adsItems = new ArrayList<AdsItem>();

	private Activity instance;

	public AdsAdapter(FragmentManager fm, Activity act, List<AdsItem> adsItems) {
		super(fm);
		this.instance = act;
		this.adsItems = adsItems;
	}

	/**
	 * return the fragment corresponding to the position
	 */
	@Override
	public Fragment getItem(int position) {
		// adsItems must not be empty here. Example with 3 ads: position 4 gives 1 and shows ad 0,
		// while position 3 gives 0 and shows the last ad, ad 2.
		position = position % adsItems.size();
		if (position == 0) {
			// 如果position为0,获取到的是最后一张图
			position = adsItems.size() - 1;
		} else {
			// 其余位置向前偏移一位
			position = position - 1;
		}

		return AdsFragment.newInstance(adsItems.get(position), instance);
	}

	/**
	 * returns the page count
	 */
	@Override
	public int getCount() {
		return adsItems.size() > 1 ? Integer.MAX_VALUE : adsItems.size();
	}

	/**
	 * returns the title
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	/**
	 * returns the icon corresponding to the position
	 */
	@Override
	public int getIconResId(int index) {
		return 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, so a list passed to
		// setAdsItems shows once the pager is notified.
		return POSITION_NONE;
	}

	public void setAdsItems(List<AdsItem> adsItems) {
		this.adsItems = adsItems;
	}
}
