/*
 * Backs a gift grid for a RoomBaseActivity, which holds the selected gift's stage id and the
 * selected view. getView first looks for a view stored in Utility.giftViewCache under a key built
 * from position and stage id, and refreshes its selection mark and package count. Otherwise it
 * inflates a row, fills in the image, price or count, and name, and stores the row in that cache.
 * Tapping a row either runs doSendPackageAction for certain package kinds or makes that gift the
 * activity's selection, clearing the mark on the previously selected view. When the stage id is 0,
 * the gift at position 0 becomes the selection.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.RoomBaseActivity;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftGridViewAdapter extends BaseAdapter {

	private List<Gift> giftList = new ArrayList<Gift>();
	private RoomBaseActivity instance;
	/**
	 * Last view inflated by this adapter; it is returned again when the grid asks for the same
	 * gift.
	 */
	private RelativeLayout mRelativeLayout;

	DisplayImageOptions options;

	public GiftGridViewAdapter(Activity frag) {
		instance = (RoomBaseActivity) frag;
		// showImageOnFail(0) sets no failure image; loaded images are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder().showImageOnFail(0)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return giftList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Gift gift = giftList.get(position);
		
		
		// The one-based position times one million plus the stage id, e.g. position 2 with stage
		// id 305 gives 3000305.
		int cacheKey = (position+1)*1000000+gift.getStageid();
		View convertView1;
		// A cached view is used instead of convertView; the cache is read statically from Utility,
		// so every adapter instance shares it.
		if(Utility.giftViewCache != null && Utility.giftViewCache.get(cacheKey)!=null){
			convertView1 = Utility.giftViewCache.get(cacheKey);
			final ViewHolder viewHolder = (ViewHolder) convertView1.getTag();
			// A stage id of 0 means nothing is selected yet, so the first gift is marked and
			// stored as the activity's selection.
			if(instance.getStageId()==0 && position==0){
				viewHolder.imageSel.setVisibility(View.VISIBLE);
				instance.setStageId(gift);
				instance.setSelGiftView(convertView1);
			}
			if(gift.getStageid()==instance.getStageId()){
				viewHolder.imageSel.setVisibility(View.VISIBLE);
				convertView1.setSelected(true);
			}else{
				viewHolder.imageSel.setVisibility(View.INVISIBLE);
				convertView1.setSelected(false);
			}
			// Stage type 10 rows show a count with an optional unit instead of a price; the count
			// is rewritten on every bind, so a cached view shows the gift's current num.
			if(gift.getStagetype() == 10){
				viewHolder.priceTextView.setText(String.valueOf(gift.getNum())+(gift.getUnit() == null?"":gift.getUnit()));
			}
			// The listener reads the gift from the tapped view's tag rather than from the captured
			// variable.
			convertView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					final ViewHolder viewHolder = (ViewHolder) view.getTag();
					Gift gift = viewHolder.gift;
					// Package items of kinds 11, 5 and 12 run their action at once instead of
					// becoming the selection.
					if(gift.getStagetype() == 10 && (gift.getPackageKind() == 11 || gift.getPackageKind() == 5 || gift.getPackageKind() == 12)){
						doSendPackageAction(gift);
					}else{
						instance.setStageId(gift);
						// Exceptions while moving the mark are swallowed; the new stage id was
						// already set above, so it stays in place even when the mark update fails.
						try{
							View selViewold = instance.getSelGiftView();
							if(selViewold != null){
								ViewHolder viewHolderOld = (ViewHolder) selViewold.getTag();
								viewHolderOld.imageSel.setVisibility(View.INVISIBLE);
								selViewold.setSelected(false);
							}
							viewHolder.imageSel.setVisibility(View.VISIBLE);
							view.setSelected(true);
							instance.setSelGiftView(view);
						}catch(Exception e){
						}
					}
				}
			});
		}else{
			// A new view is inflated unless the last inflated view already shows this gift; in that
			// case it is returned.
			if(parent.getChildCount() == position || mRelativeLayout == null || ((ViewHolder) mRelativeLayout.getTag()).gift != gift){
				convertView1 = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu_item_room_gift, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.gift = gift;
				viewHolder.imageView = (ImageView) convertView1.findViewById(R.id.gift_view);
				viewHolder.imageSel = (ImageView) convertView1.findViewById(R.id.gift_selected);
				viewHolder.priceTextView = (TextView) convertView1.findViewById(R.id.price_view);
				viewHolder.nameTextView = (TextView) convertView1.findViewById(R.id.to_who);
				viewHolder.moneyIcon = (ImageView) convertView1.findViewById(R.id.money_icon);
				convertView1.setTag(viewHolder);
				mRelativeLayout = (RelativeLayout) convertView1;
				convertView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						final ViewHolder viewHolder = (ViewHolder) view.getTag();
						Gift gift = viewHolder.gift;
						if(gift.getStagetype() == 10 && (gift.getPackageKind() == 11 || gift.getPackageKind() == 5 || gift.getPackageKind() == 12)){
							doSendPackageAction(gift);
						}else {
							instance.setStageId(gift);
							try{
								View selViewold = instance.getSelGiftView();
								if(selViewold != null){
									ViewHolder viewHolderOld = (ViewHolder) selViewold.getTag();
									viewHolderOld.imageSel.setVisibility(View.INVISIBLE);
									selViewold.setSelected(false);
								}
								viewHolder.imageSel.setVisibility(View.VISIBLE);
								view.setSelected(true);
								instance.setSelGiftView(view);
							}catch(Exception e){
							}
							
						}
						
					}
				});
				
				// The mark follows the activity's current stage id before the first-gift rule
				// below can change that id.
				if(gift.getStageid() == instance.getStageId()){
					viewHolder.imageSel.setVisibility(View.VISIBLE);
				}else{
					viewHolder.imageSel.setVisibility(View.INVISIBLE);
				}
				
				if(instance.getStageId()==0 && position==0){
					viewHolder.imageSel.setVisibility(View.VISIBLE);
					instance.setStageId(gift);
					instance.setSelGiftView(convertView1);
				}
				if(gift.getStageid() == instance.getStageId()){
					convertView1.setSelected(true);
				}
				
				ImageLoader.getInstance().displayImage(gift.getImageurl(), viewHolder.imageView, options);
				// Stage type 10 hides the coin icon and shows the count; other gifts show the
				// price with the icon.
				if(gift.getStagetype() == 10){
					viewHolder.priceTextView.setText(String.valueOf(gift.getNum())+(gift.getUnit() == null?"":gift.getUnit()));
					viewHolder.moneyIcon.setVisibility(View.GONE);
				}else{
					viewHolder.priceTextView.setText(String.valueOf(gift.getPrice()));
					viewHolder.moneyIcon.setVisibility(View.VISIBLE);
				}
				viewHolder.nameTextView.setText(gift.getStagename());
				// Stored so that the next request for this position and gift takes the cached
				// branch.
				Utility.giftViewCache.put(cacheKey, convertView1);
			}else{
				convertView1 = mRelativeLayout;
			}
		}
		return convertView1;
	}

	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}
	
	/**
	 * Kind 11 sends one unit of the package to the current user, with the package id set to stage
	 * id / 10000 (e.g. 1230045 gives 123); kinds 5 and 12 call popChatHornVeiw and popChatFlipVeiw
	 * on the activity.
	 */
	public void doSendPackageAction(Gift gift){
		if(gift.getPackageKind() == 11){

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(Utility.user.getUserid()));
			params.put("packageId",String.valueOf(gift.getStageid()/10000));
			params.put("packageNum", "1");
			params.put("toUserId", String.valueOf(Utility.user.getUserid()));

			ApiClient.getInstance().doPackageSendAction(new ApiHandler() {
				@Override
				public void onSuccess(String response){
					ReturnMessage rm = ApiData.getInstance().doPackageSendAction(response);
					// Return code 0 sends the com.telvivex.user.PACKAGECHANGE broadcast and logs
					// any exception from sending it; any other code shows the returned message in
					// a toast.
					if(rm.getReturnCode() == 0){
						// 发送广播通知包裹已变化
						try{
							 Intent intent2 = new Intent("com.telvivex.user.PACKAGECHANGE");    
							 instance.sendBroadcast(intent2);
						}catch (Exception e) {
							Log.e("com.telvivex.USER_PACKAGE_CHANGE","error");
						}
					}else{
						Utility.showToast(instance, rm.getMessage());
					}
				}
			},params);
		}else if(gift.getPackageKind() == 5){//喇叭
			instance.popChatHornVeiw();
		}else if(gift.getPackageKind() == 12){//飞屏
			instance.popChatFlipVeiw();
		}
	}
	
	/**
	 * Stored as the row's tag; gift links the row to the Gift it shows, and both the click
	 * listeners and the reuse check read it.
	 */
	static class ViewHolder {
		ImageView imageView;
		ImageView moneyIcon;
		ImageView imageSel;
		TextView priceTextView;
		TextView nameTextView;
		Gift gift;
	}
}
