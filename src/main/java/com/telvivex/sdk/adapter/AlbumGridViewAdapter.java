/*
 * Backs a grid with one cell per image URL. It inflates the cell layout only when no recycled view
 * is given, then hands the URL to the shared ImageLoader for the cell's image view.
 */
package com.telvivex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvivex.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 相册九宫格: 每格一张图片
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	private Context context;
	private String[] imageUrls;

	public AlbumGridViewAdapter(Context context, String[] imageUrls) {
		this.context = context;
		// A null array becomes an empty one, so getCount returns 0 instead of throwing.
		this.imageUrls = imageUrls == null ? new String[0] : imageUrls;
	}

	public int getCount() {
		return imageUrls.length;
	}

	public Object getItem(int position) {
		return imageUrls[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the cell the grid's layout
			// params without adding it to the grid.
			convertView = LayoutInflater.from(context).inflate(R.layout.xiu_item_album_grid, parent, false);
		}
		ImageLoader.getInstance().displayImage(imageUrls[position], (ImageView) convertView.findViewById(R.id.image));
		return convertView;
	}
}
