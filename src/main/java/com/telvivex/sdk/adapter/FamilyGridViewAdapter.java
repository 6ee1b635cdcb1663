/*
 * Shows FamilyInfo items in a grid, starting from a snapshot of the values in the shared
 * Utility.familyInfoMap, which setFamilyList later replaces. Each cell gets the family picture
 * through ImageLoader, the name, and the getFamilyLogo text in the info line.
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
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 家族宫格: 家族图片, 名称, 徽章文字. 开始时显示已缓存的家族(Utility.familyInfoMap)
 */
public class FamilyGridViewAdapter extends BaseAdapter {

	private Context context;

	private List<FamilyInfo> familyList;

	public FamilyGridViewAdapter(Context context) {
		this.context = context;
		// The map's values are copied into a new list, so later changes to the map are not seen
		// here, and the order is whatever order the map iterates in.
		this.familyList = new ArrayList<FamilyInfo>(Utility.familyInfoMap.values());
	}

	@Override
	public int getCount() {
		// Guards against setFamilyList(null), which leaves the grid empty.
		return familyList == null ? 0 : familyList.size();
	}

	@Override
	public Object getItem(int position) {
		return familyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xiu_item_family_grid, null);
		}
		FamilyInfo info = familyList.get(position);
		ImageLoader.getInstance().displayImage(info.getFamilyPic(), (ImageView) convertView.findViewById(R.id.family_item_pic));
		((TextView) convertView.findViewById(R.id.family_item_name)).setText(info.getFamilyName());
		((TextView) convertView.findViewById(R.id.family_item_info)).setText(info.getFamilyLogo());
		return convertView;
	}

	public List<FamilyInfo> getFamilyList() {
		return familyList;
	}

	public void setFamilyList(List<FamilyInfo> familyList) {
		this.familyList = familyList;
	}
}
