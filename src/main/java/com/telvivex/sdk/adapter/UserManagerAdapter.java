/*
 * Lists User rows with the nickname, the ID and a state icon. The icon depends on the isModify
 * flag and on whether the row is the signed-in Utility.user.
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
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserManagerAdapter extends BaseAdapter {
	private Context context;
	private List<User> userList = new ArrayList<User>();
	/**
	 * When setIsModify sets this to true, every row switches to the delete icon; the caller must
	 * call notifyDataSetChanged for the change to show.
	 */
	private boolean isModify = false;

	public UserManagerAdapter(Context context) {
		this.context = context;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	public void setIsModify(boolean isModify) {
		this.isModify = isModify;
	}

	public int getCount() {
		return userList.size();
	}

	public Object getItem(int position) {
		return userList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		User user = userList.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.xiu2_item_user_manager, null);
		((TextView) view.findViewById(R.id.user_name)).setText(user.getNickname());
		((TextView) view.findViewById(R.id.user_id)).setText("ID:" + user.getUserid());
		ImageView state = (ImageView) view.findViewById(R.id.user_state);
		// Edit mode takes precedence, so the current user also shows the delete icon. Outside edit
		// mode, rows for other users keep the layout's icon, because a fresh row is inflated on
		// every call.
		if (isModify) {
			state.setImageResource(R.drawable.xiu2_user_del);
		} else if (user.getUserid() == Utility.user.getUserid()) {
			state.setImageResource(R.drawable.xiu2_user_active);
		}
		return view;
	}
}
