/*
 * Makes one page per entry of the channel list. Position 0 always gets HomeFragment2, and every
 * other position gets a ChannelRoomFragment for that channel's id. Titles come from the same list,
 * so entry 0 still names the first tab.
 */
package com.telvivex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.android.ChannelRoomFragment;
import com.telvivex.android.HomeFragment2;
import com.telvivex.sdk.dal.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播页的频道分页: 第一页(首页)是分组的推荐房间和广告, 其余每页是一个频道的房间
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

	private List<Channel> channelList = new ArrayList<Channel>();

	public HomePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new HomeFragment2();
		}
		return ChannelRoomFragment.newInstance(channelList.get(position).getChnlid());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return channelList.get(position).getChnlname();
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	/**
	 * Replaces the list that drives the count, the titles and the pages. An empty list gives zero
	 * pages.
	 */
	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}
}
