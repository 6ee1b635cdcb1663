/*
 * Passes the page position straight to SmallFragment.newInstance. FragmentPagerAdapter keeps the
 * created fragments in the manager, so a page is not rebuilt just by paging away and back.
 */
package com.telvivex.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvivex.sdk.SmallFragment;

/**
 * 商城分页: 0 座驾, 1 VIP
 */
public class SmallPagerAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = { "座驾", "VIP" };

	public SmallPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return SmallFragment.newInstance(position);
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
