/*
 * Builds one RankFragment per span for a single room, always with category 2 and the room id, and
 * reuses the titles and page count of RankPagerAdapter.
 */
package com.telvivex.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.sdk.RankFragment;

/**
 * 房间贡献榜分页, 按时间跨度
 */
public class RankFansPagerAdapter extends FragmentStatePagerAdapter {

	private int roomId;

	public RankFansPagerAdapter(FragmentManager fm, int roomId) {
		super(fm);
		this.roomId = roomId;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 requests span 1.
		return RankFragment.newInstance(2, position + 1, roomId);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return RankPagerAdapter.TITLES[position];
	}

	@Override
	public int getCount() {
		return RankPagerAdapter.TITLES.length;
	}
}
