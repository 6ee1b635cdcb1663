/*
 * Fills the family list rows with FamilyInfo data: the badge text in the index slot, the picture
 * through ImageLoader, the name, and a line with host and member counts. It starts empty and shows
 * nothing until setFamilyInfoList supplies a list and the caller notifies the view.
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
import com.telvivex.sdk.dal.FamilyInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的家族列表: 徽章文字, 家族图片, 名称, 主播数与成员数
 */
public class FamilyMeListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Starts as an empty list, so getCount returns 0 before any data is set.
	 */
	private List<FamilyInfo> familyInfoList = new ArrayList<FamilyInfo>();

	public FamilyMeListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return familyInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return familyInfoList.get(position);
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
		FamilyInfo info = familyInfoList.get(position);
		((TextView) convertView.findViewById(R.id.family_item_idx)).setText(info.getFamilyLogo());
		ImageLoader.getInstance().displayImage(info.getFamilyPic(), (ImageView) convertView.findViewById(R.id.family_item_pic));
		((TextView) convertView.findViewById(R.id.family_item_name)).setText(info.getFamilyName());
		((TextView) convertView.findViewById(R.id.family_item_info)).setText("主播：" + info.getFamilyHostcount() + "  成员："
				+ info.getFamilyUsercount());
		return convertView;
	}

	public void setFamilyInfoList(List<FamilyInfo> familyInfoList) {
		this.familyInfoList = familyInfoList;
	}
}
