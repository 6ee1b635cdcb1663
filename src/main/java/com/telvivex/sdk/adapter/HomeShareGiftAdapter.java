/*
 * Supplies gift cells to a list. Each cell gets the gift image through ImageLoader with this
 * adapter's options, the stage name, and the price followed by the currency label. The list starts
 * empty and setGiftList swaps it as a whole.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.Gift;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享送礼栏的礼物(横向列表), 选中的礼物显示选中标记
 */
public class HomeShareGiftAdapter extends BaseAdapter {
	private List<Gift> giftList = new ArrayList<Gift>();
	private Activity instance;
	/**
	 * The default background is shown while loading, for an empty URL and on failure. Images are
	 * cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 used by
	 * ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.xiu_room_default_bg)
			.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
			.showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public HomeShareGiftAdapter(Activity instance) {
		this.instance = instance;
	}

	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(instance).inflate(R.layout.xiu_item_share_gift_sel, null);
		}
		Gift gift = giftList.get(position);
		ImageLoader.getInstance().displayImage(gift.getImageurl(),
				(ImageView) convertView.findViewById(R.id.gift_img), options);
		((TextView) convertView.findViewById(R.id.gift_name)).setText(gift.getStagename());
		((TextView) convertView.findViewById(R.id.gift_price)).setText(gift.getPrice() + "点券");
		return convertView;
	}

	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}
}
