/*
 * Shows User rows with the avatar through ImageLoader, the nickname, an ID line and a rich-level
 * icon chosen from Constants.RICH_URLS. The list starts empty and setUserList replaces it.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.RoomUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝列表: 头像、昵称、ID、富豪等级
 */
public class FansListAdapter extends BaseAdapter {

	private List<User> userList = new ArrayList<User>();
	private Activity instance;

	public FansListAdapter(Activity instance, int kind) {
		this.instance = instance;
	}

	public int getCount() {
		return userList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the User; callers that need the user must index the
		// list they supplied.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(instance).inflate(R.layout.xiu_item_fans, null);
		}
		User user = userList.get(position);
		ImageLoader.getInstance().displayImage(user.getAvarter(), (ImageView) convertView.findViewById(R.id.avatar));
		((TextView) convertView.findViewById(R.id.name)).setText(user.getNickname());
		((TextView) convertView.findViewById(R.id.id_text)).setText("ID:" + user.getUserid());
		((ImageView) convertView.findViewById(R.id.rich_img)).setImageResource(Constants.RICH_URLS[RoomUtils
				.getRichLevel(user.getExp() / 10)]);
		return convertView;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}
}
