/*
 * Holds a channel list and a selected channel, and hands both to a HomeMoreTabAdapter that fills
 * the grid when the view is created. Setters called before onCreateView reach the adapter. After
 * that, setChannel only takes effect once refresh() pushes the channel and redraws.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telvivex.sdk.adapter.HomeMoreTabAdapter;
import com.telvivex.sdk.dal.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播页的更多频道面板: 频道网格, 选中的频道高亮, 点击选择频道
 */
public class MoreChannelFragment extends Fragment {

	private List<Channel> channelList = new ArrayList<Channel>();
	private Channel channel;
	private HomeMoreTabAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = (GridView) inflater.inflate(R.layout.xiu2_frag_more_channel, container, false);
		mAdapter = new HomeMoreTabAdapter(getActivity());
		mAdapter.setChannelList(channelList);
		mAdapter.setChannel(channel);
		gridView.setAdapter(mAdapter);
		return gridView;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	/**
	 * Needs onCreateView to have run first, since mAdapter is created there and is null before it.
	 */
	public void refresh() {
		mAdapter.setChannel(channel);
		mAdapter.notifyDataSetChanged();
	}
}
