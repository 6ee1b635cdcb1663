/*
 * Fills a grid with PackageBo items: the picture through ImageLoader, the name, and the count
 * followed by the unit. A fresh cell is inflated on every call, so convertView is ignored and no
 * recycled state carries over.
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
import com.telvivex.sdk.bo.PackageBo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PackageGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<PackageBo> packageBoList = new ArrayList<PackageBo>();

	public PackageGridViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference; notifyDataSetChanged must follow.
	 */
	public void setPackageBoList(List<PackageBo> packageBoList) {
		this.packageBoList = packageBoList;
	}

	public int getCount() {
		return packageBoList.size();
	}

	public Object getItem(int position) {
		return packageBoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PackageBo bo = packageBoList.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.xiu_item_package, null);
		ImageLoader.getInstance().displayImage(bo.getPackagePic(), (ImageView) view.findViewById(R.id.package_pic));
		((TextView) view.findViewById(R.id.package_name)).setText(bo.getPackageName());
		((TextView) view.findViewById(R.id.package_num)).setText(bo.getPackageNum()
				+ (bo.getPackageUnit() == null ? "" : bo.getPackageUnit()));
		return view;
	}
}
