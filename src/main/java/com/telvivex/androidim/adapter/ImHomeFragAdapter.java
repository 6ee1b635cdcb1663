/*
 * Feeds a ListView of group rows from a GroupIm list that the caller swaps in with setImList,
 * together with a mode flag. getView inflates or reuses an item layout, fills in the name, and
 * then fills the other two fields according to the flag. The caller has to call
 * notifyDataSetChanged after setImList, because the setter only stores the list.
 */
package com.telvivex.androidim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvivex.androidim.R;
import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.sqllite.GroupIm;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 首页群列表: kind 0 我的群 (最后一条消息, 未读数), kind 1 推荐群 (公告, 点击申请)
 */
public class ImHomeFragAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 before setImList is called; setImList keeps the caller's
	 * list reference, so later changes to that list appear on the next redraw.
	 */
	private List<GroupIm> imList = new ArrayList<GroupIm>();
	private int kind = 0;

	public ImHomeFragAdapter(HomeBaseActivity activity) {
		mInflater = LayoutInflater.from(activity);
	}

	public void setImList(List<GroupIm> imList, int kind) {
		this.imList = imList;
		this.kind = kind;
	}

	@Override
	public int getCount() {
		return imList.size();
	}

	@Override
	public Object getItem(int position) {
		return imList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_item_home_group, parent, false);
		}
		GroupIm groupIm = imList.get(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.im_group_name);
		TextView tipsView = (TextView) convertView.findViewById(R.id.im_group_tips);
		TextView numView = (TextView) convertView.findViewById(R.id.im_unread_num);
		nameView.setText(groupIm.getGroupName());
		// Kind 0 hides the badge when the unread count is 0, while an unread count of 3, for
		// example, shows "3". Any other kind shows the notice and always shows the apply label.
		if (kind == 0) {
			tipsView.setText(groupIm.getLastTips());
			numView.setText(String.valueOf(groupIm.getUnReadNum()));
			numView.setVisibility(groupIm.getUnReadNum() > 0 ? View.VISIBLE : View.GONE);
		} else {
			tipsView.setText(groupIm.getNotice());
			numView.setText(R.string.im_apply_in);
			numView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
