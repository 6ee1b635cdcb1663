/*
 * Feeds a grid of Room items, filling each cell with the room image through ImageLoader, the room
 * name and the getMngeridname text. The list is held by reference, so after setRoomList the caller
 * must call notifyDataSetChanged for the grid to redraw.
 */
package com.telvivex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.Room;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 家族主播房间宫格: 房间图片, 房间名, 主播名
 */
public class FamilyDetailHostGridAdapter extends BaseAdapter {

	private Context context;

	private List<Room> roomList;

	public FamilyDetailHostGridAdapter(Context context, List<Room> roomList) {
		this.context = context;
		this.roomList = roomList;
	}

	@Override
	public int getCount() {
		return roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cell is reused when the grid passes one back; every field is set again below, so
			// no data from the previous room remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.xiu_item_family_grid, null);
		}
		Room room = roomList.get(position);
		ImageLoader.getInstance().displayImage(room.getImage(), (ImageView) convertView.findViewById(R.id.family_item_pic));
		((TextView) convertView.findViewById(R.id.family_item_name)).setText(room.getRoomname());
		((TextView) convertView.findViewById(R.id.family_item_info)).setText(room.getMngeridname());
		return convertView;
	}

	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}
}
