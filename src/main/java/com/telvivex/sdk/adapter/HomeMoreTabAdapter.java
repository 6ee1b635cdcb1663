/*
 * Builds the rows of a channel picker: each row shows a channel's icon and name, highlights the
 * selected channel, and on click hands that channel to the hosting activity when it implements
 * MoreChannelInterface. The channel list and the selected channel come in through setChannelList
 * and setChannel. getView reads both on every call, so the list shows new values only after the
 * caller notifies the adapter.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.common.MoreChannelInterface;
import com.telvivex.sdk.dal.Channel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面菜单更多tab界面，频道选择适配器
 * 
 */
public class HomeMoreTabAdapter extends BaseAdapter {
	/**
	 * Held by reference as passed to setChannelList; must not be null, since getCount calls size
	 * on it.
	 */
	private List<Channel> channelList = new ArrayList<Channel>();// 频道列表
	private Activity instance;// 所作用的activity
	private DisplayImageOptions options;
	/**
	 * Null means no selection, in which case the first row is highlighted instead.
	 */
	private Channel channel;// 选中的频道

	public HomeMoreTabAdapter(Activity frag) {
		this.instance = frag;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.xiu2_channel_default)
				.showImageForEmptyUri(R.drawable.xiu2_channel_default)
				.showImageOnFail(R.drawable.xiu2_channel_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Channel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Channel gift = channelList.get(position);

		// A new row is inflated on every call and convertView is not reused, so no highlight from
		// an earlier row can carry over; that is why no background reset is needed.
		convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(
				R.layout.xiu2_item_home_more_channel, null);

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.channel_icon_view);
		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.channel_text_view);

		// The first row always shows the fixed home icon and never loads its channel's icon URL.
		if (position == 0) {
			imageView.setImageResource(R.drawable.xiu2_channel_home);
		} else {
			ImageLoader.getInstance().displayImage(gift.getIconUrl(),
					imageView, options);
		}

		nameTextView.setText(gift.getChnlname());
		// Rows are matched to the selection by channel id, not by object identity.
		if (channel != null && gift.getChnlid() == channel.getChnlid()) {
			convertView.setBackgroundColor(instance.getResources().getColor(
					R.color.xiu2_face_bg_color));
		}
		if (channel == null && position == 0) {
			convertView.setBackgroundColor(instance.getResources().getColor(
					R.color.xiu2_face_bg_color));
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (instance instanceof MoreChannelInterface) {
					((MoreChannelInterface) instance)
							.selectChannelWithChannel(gift);
				}
			}
		});

		return convertView;
	}

	/**
	 * 设置频道列表
	 * 
	 * @param channelList
	 */
	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

}
