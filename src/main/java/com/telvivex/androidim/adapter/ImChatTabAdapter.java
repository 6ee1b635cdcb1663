/*
 * Serves three tabs titled from TITLES. Position 0 is the chat list, 1 is ImChatTab2Fragment built
 * with the group id, and any other position is the member list. Only the middle tab gets the id
 * passed in; the others read it from the host activity.
 */
package com.telvivex.androidim.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvivex.androidim.ImChatTab1Fragment;
import com.telvivex.androidim.ImChatTab2Fragment;
import com.telvivex.androidim.ImChatTab3Fragment;

/**
 * 群聊界面的标签页: 聊天, 主播 (相册和分享), 成员
 */
public class ImChatTabAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = new String[] { "聊天", "主播", "成员" };

	private int groupId;

	public ImChatTabAdapter(FragmentManager fm, int groupId) {
		super(fm);
		this.groupId = groupId;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new ImChatTab1Fragment();
		} else if (position == 1) {
			return ImChatTab2Fragment.newInstance(groupId);
		}
		return new ImChatTab3Fragment();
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
