/*
 * Serves a fixed three pages. Each page is a FirstTimeFragment built from its position (0 to 2)
 * and the activity given to the constructor.
 */
package com.telvivex.android.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvivex.android.FirstTimeFragment;

/**
 * 首次运行的介绍页, 共三页, 最后一页进入程序
 */
public class FirstTimeAdapter extends FragmentPagerAdapter {

	private Activity instance;

	public FirstTimeAdapter(FragmentManager fm, Activity act) {
		super(fm);
		this.instance = act;
	}

	@Override
	public Fragment getItem(int position) {
		return FirstTimeFragment.newInstance(position, instance);
	}

	@Override
	public int getCount() {
		return 3;
	}
}
