/*
 * Lists FamilyInsideRank entries, numbering each row from its position rather than from a rank
 * field, so the list must already be sorted as it should appear. Each row gets the avatar through
 * ImageLoader, the nickname and the score as text.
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
import com.telvivex.sdk.dal.FamilyInsideRank;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 家族内排行: 名次, 头像, 昵称, 分值
 */
public class FamilyInsideRankItemAdapter extends BaseAdapter {

	private Context context;

	private List<FamilyInsideRank> familyInsideRankList;

	public FamilyInsideRankItemAdapter(Context context, List<FamilyInsideRank> familyInsideRankList) {
		this.context = context;
		this.familyInsideRankList = familyInsideRankList;
	}

	@Override
	public int getCount() {
		return familyInsideRankList.size();
	}

	@Override
	public Object getItem(int position) {
		return familyInsideRankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xiu_item_family_row, null);
		}
		FamilyInsideRank rank = familyInsideRankList.get(position);
		((TextView) convertView.findViewById(R.id.family_item_idx)).setText(String.valueOf(position + 1));
		ImageLoader.getInstance().displayImage(rank.getPicUrl(), (ImageView) convertView.findViewById(R.id.family_item_pic));
		((TextView) convertView.findViewById(R.id.family_item_name)).setText(rank.getNickName());
		((TextView) convertView.findViewById(R.id.family_item_info)).setText(String.valueOf(rank.getScore()));
		return convertView;
	}

	/**
	 * Only replaces the list reference; notifyDataSetChanged must be called afterwards.
	 */
	public void setFamilyInsideRankList(List<FamilyInsideRank> familyInsideRankList) {
		this.familyInsideRankList = familyInsideRankList;
	}
}
