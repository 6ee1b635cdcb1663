/*
 * Builds four fixed tabs from CONTENT. The array sets the count, each title, and the title and
 * index handed to HomePagerFragment.newInstance, so adding a name adds a page.
 */
package com.telvivex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvivex.sdk.HomePagerFragment;

/**
 * 主页(旧版)的分页: 每页是一个房间列表, 第一页是最新直播
 */
public class HomePagerFragAdapter extends FragmentPagerAdapter {

	private static final String[] CONTENT = new String[] { "热门", "推荐", "新秀", "更多" };

	public HomePagerFragAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return HomePagerFragment.newInstance(CONTENT[position], position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}
}
