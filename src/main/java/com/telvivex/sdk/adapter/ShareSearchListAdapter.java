/*
 * Adapts a list of ShareBo search results into rows showing a room picture, the share's title, the
 * owner's "nickname(id)" and a star image chosen by the owner's host level. Rows reuse their child
 * views through a ViewHolder stored in each row's tag. setShareBoList swaps in a new backing list
 * without notifying the list view.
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
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShareSearchListAdapter extends BaseAdapter {
	private List<ShareBo> shareBoList = new ArrayList<ShareBo>();
	private Activity instance;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	public ShareSearchListAdapter(Activity instance) {
		this.instance = instance;
		// showStubImage sets the loading placeholder, and empty URLs and failures also show the
		// room background. Images are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.xiu_room_default_bg)
				.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
				.showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		return shareBoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ShareBo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(
					R.layout.xiu2_item_history, null);
			viewHolder = new ViewHolder();
			viewHolder.mView = (RelativeLayout) convertView.findViewById(R.id.host_info);
			viewHolder.hostNameView = (TextView) convertView.findViewById(R.id.host_name);
			viewHolder.roomPicView = (ImageView) convertView.findViewById(R.id.roomPic);
			viewHolder.hostIdView = (TextView) convertView.findViewById(R.id.id_text);
			viewHolder.starImg = (ImageView) convertView
					.findViewById(R.id.star_img);
			viewHolder.isOnlineImg = (ImageView) convertView
					.findViewById(R.id.is_online_img);
			viewHolder.isOnlineText = (TextView) convertView
					.findViewById(R.id.is_online_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ShareBo shareBo = shareBoList.get(position);
		// The owner's details and stars are bound only for a user with a positive ID. The star
		// index is the host level minus one, with levels of 1 or below treated as 1. For example,
		// level 4 picks STAR_URLS_COLOR[3], while levels 0 and 1 both pick index 0.
		if (shareBo.getUser() != null&&shareBo.getUser().getUserId()>0) {
			//设置星级
			viewHolder.starImg.setImageResource(Constants.STAR_URLS_COLOR[(shareBo
					.getUser().getHostLevel() > 1 ? (shareBo
					.getUser().getHostLevel()) : 1) - 1]);					
			viewHolder.hostIdView.setText(shareBo.getUser().getNickName()+"("+shareBo.getUser().getUserId()+")");
		}
		ImageLoader.getInstance().displayImage(shareBo.getPicUrl(),
				viewHolder.roomPicView, options);
		// The share's title goes into the view found as host_name, while the nickname and ID go
		// into id_text.
		viewHolder.hostNameView.setText(shareBo.getTitle());
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout mView;
		TextView hostNameView;
		ImageView roomPicView;
		TextView hostIdView;
		ImageView starImg;
		ImageView isOnlineImg;
		TextView isOnlineText;
	}

	/**
	 * Keeps the given list itself, not a copy; getCount and getView read it directly.
	 */
	public void setShareBoList(List<ShareBo> shareBoList) {
		this.shareBoList = shareBoList;
	}

}
