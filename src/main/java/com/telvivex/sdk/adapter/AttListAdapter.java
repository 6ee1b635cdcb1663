/*
 * Backs a list of rooms. setUserList swaps in the list and getCount reports its size. getView
 * inflates a row only when no recycled view is given, keeps its child views in a ViewHolder stored
 * as the view tag, then fills the row from the Room at that position. Each row shows a star image
 * chosen by level, a cover image loaded through the shared ImageLoader, the room or manager name,
 * the room id, and an online indicator whose animation is started or stopped along with its
 * visibility.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttListAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before setUserList is called; setUserList keeps the
	 * caller's list by reference rather than copying it.
	 */
	private List<Room> userList = new ArrayList<Room>();

	private Activity instance;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected DisplayImageOptions options;

	public AttListAdapter(Activity mInstance, int parterid) {
		instance = mInstance;
		// Built once and reused for every row; RGB_565 uses two bytes per pixel, and the default
		// room background is shown while loading, for an empty URI and after a failed load.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.xiu_room_default_bg)
				.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
				.showImageOnFail(R.drawable.xiu_room_default_bg)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return userList.size();
	}

	/**
	 * Returns the position itself, not the Room, so a caller needing the room must read it from
	 * the list passed to setUserList.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// 一个item的UI构造
		ViewHolder viewHolder;
		// Inflation and the findViewById lookups run only for a fresh row; a recycled row gets its
		// holder back from the tag set here.
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu2_item_history, null);
			viewHolder = new ViewHolder();
			viewHolder.mView = (RelativeLayout) convertView.findViewById(R.id.host_info);
			viewHolder.hostNameView = (TextView) convertView.findViewById(R.id.host_name);
			viewHolder.roomPicView = (ImageView) convertView.findViewById(R.id.roomPic);
			viewHolder.hostIdView = (TextView) convertView.findViewById(R.id.id_text);
			viewHolder.starImg = (ImageView) convertView.findViewById(R.id.star_img);
			viewHolder.isOnlineImg = (ImageView) convertView.findViewById(R.id.is_online_img);
			viewHolder.isOnlineText = (TextView) convertView.findViewById(R.id.is_online_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Room room = userList.get(position);
		// Levels of 1 or less map to index 0 and level n maps to index n-1, e.g. level 3 reads
		// STAR_URLS_COLOR[2], so a room's level must not exceed the array's length.
		viewHolder.starImg.setImageResource(Constants.STAR_URLS_COLOR[(room.getLevel() > 1 ? room.getLevel() : 1) - 1]);
		ImageLoader.getInstance().displayImage(room.getImage(), viewHolder.roomPicView, options);
		// Rooms whose flag is 6 show the manager name instead of the room name.
		if (room.getRoomflag() != 6) {
			viewHolder.hostNameView.setText(room.getRoomname());
		} else {
			viewHolder.hostNameView.setText(room.getMngeridname());
		}
		viewHolder.hostIdView.setText("ID:" + room.getRoomid());
		// Both branches cast the online image's drawable to AnimationDrawable, so is_online_img
		// must hold an animation list; stopping it on offline rows means a recycled row does not
		// keep animating once it shows an offline room.
		if(room.getIsonline() == 1){
			viewHolder.isOnlineImg.setVisibility(View.VISIBLE);
			viewHolder.isOnlineText.setVisibility(View.VISIBLE);
			AnimationDrawable aniD = (AnimationDrawable) viewHolder.isOnlineImg.getDrawable();
			aniD.start();
		}else{
			viewHolder.isOnlineImg.setVisibility(View.GONE);
			viewHolder.isOnlineText.setVisibility(View.GONE);
			AnimationDrawable aniD = (AnimationDrawable) viewHolder.isOnlineImg.getDrawable();
			aniD.stop();
		}
		return convertView;
	}

	public void setUserList(List<Room> roomList) {
		this.userList = roomList;
	}

	// viewholder是为了滑动不卡顿而构建的一个临时对象
	static class ViewHolder {
		RelativeLayout mView;
		TextView hostNameView;
		TextView hostIdView;
		ImageView roomPicView;
		ImageView isOnlineImg;
		TextView isOnlineText;
		ImageView starImg;
	}
}
