/*
 * Backs a paged list of rooms for an activity that must implement AttOnlineInterface. setRoomList
 * replaces the list, addRoomList appends to it, and showPager sets how many pages of ten rows are
 * visible, which caps getCount. getView fills each recycled row from its Room and loads the cover
 * through the shared ImageLoader. Tapping a row asks the activity to close the fragment and then
 * enter that room.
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
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Room;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttOnlineAdapter extends BaseAdapter {

	private List<Room> roomList = new ArrayList<Room>();

	private Activity instance;

	DisplayImageOptions options;

	private AttOnlineInterface popAttInterface;
	
	/**
	 * Number of visible pages; it starts at one page of ten rows.
	 */
	private int pager = 1;

	public AttOnlineAdapter(Activity mInstance) {
		// This cast throws ClassCastException when the activity does not implement
		// AttOnlineInterface, so the constructor fails before any row is tapped.
		popAttInterface = (AttOnlineInterface) mInstance;
		instance = mInstance;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.xiu_room_default_bg)
				.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
				.showImageOnFail(R.drawable.xiu_room_default_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		// Shows at most ten rows per page: with 25 rooms, pager 2 gives 20 rows and pager 3 gives
		// all 25.
		return roomList.size()==0?0:pager*10 < roomList.size()?pager*10:roomList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// 一个item的UI构造
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu2_item_att_online, null);
			viewHolder = new ViewHolder();
			viewHolder.mView = (RelativeLayout) convertView.findViewById(R.id.host_info);
			viewHolder.hostNameView = (TextView) convertView.findViewById(R.id.host_name);
			viewHolder.roomPicView = (ImageView) convertView.findViewById(R.id.roomPic);
			viewHolder.hostIdView = (TextView) convertView.findViewById(R.id.id_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Room room = roomList.get(position);
		ImageLoader.getInstance().displayImage(room.getImage(), viewHolder.roomPicView, options);
		if (room.getRoomflag() != 6) {
			viewHolder.hostNameView.setText(room.getRoomname());
		} else {
			viewHolder.hostNameView.setText(room.getMngeridname());
		}
		viewHolder.hostIdView.setText("ID:" + room.getRoomid());
		// A new listener is set on every bind, so it captures the room now at this position rather
		// than the room the recycled row showed before.
		viewHolder.mView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(popAttInterface != null){
					popAttInterface.closeAttOnlineFragment();
					popAttInterface.doRoomInAction(room);
				}
			}});
		return convertView;
	}


	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}
	
	/**
	 * Appends into the current list object; after setRoomList that is the caller's own list, so
	 * the caller's list grows too.
	 */
	public void addRoomList(List<Room> roomList) {
		this.roomList.addAll(roomList);
	}
	

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Room> getRoomList() {
		return roomList;
	}
	
	public void showPager(int pagerNo){
		this.pager = pagerNo;
	}
	
	// viewholder是为了滑动不卡顿而构建的一个临时对象
	static class ViewHolder {
		RelativeLayout mView;
		TextView hostNameView;
		TextView hostIdView;
		ImageView roomPicView;
	}
}
