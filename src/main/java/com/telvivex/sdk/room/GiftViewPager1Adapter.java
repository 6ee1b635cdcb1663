/*
 * Builds the outer pages of a two-level gift picker, where each outer page inflates a layout
 * holding an inner ChildViewPager2 driven by a GiftViewPagerAdapter over one gift type's list. The
 * partner id picks which table manager and type array supply the lists and how many pages exist.
 * Under the default id 55, the page whose type is 10 instead turns Utility.packageBoList into Gift
 * objects. While that package page lives it holds a broadcast receiver that refetches packages
 * from the server and pushes the rebuilt list into the package page's inner adapter; destroying
 * the page unregisters it.
 */
package com.telvivex.sdk.room;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvivex.sdk.R;
import com.telvivex.sdk.RoomBaseActivity;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sqllite.Gift51TableManager;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.sqllite.Gift98TableManager;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.ChildViewPager2;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftViewPager1Adapter extends PagerAdapter {
	private List<RelativeLayout> dataView = new ArrayList<RelativeLayout>();
	private GiftViewPagerAdapter mAdapter;
	private ChildViewPager2 mPager;
	private RoomBaseActivity instance;
	private PageIndicator mIndicator;
	private RelativeLayout mLayout;
	private ReceiveBroadCast receiveBroadCast;
	private RelativeLayout mPackageLayout;
	private GiftViewPagerAdapter mPackageAdapter;
	/**
	 * instantiateItem indexes these arrays by position, so getCount returns 3 for partner 98 and 6
	 * otherwise, matching their lengths.
	 */
	private static final int[] CONTENT_98 = new int[] {1,2,5};
	private static final int[] CONTENT_51 = new int[] {6,1,2,3,4,5};
	/**
	 * Type 10 marks the package page, which is filled from Utility.packageBoList instead of the
	 * gift table.
	 */
	private static final int[] CONTENT_55 = new int[] {6,4,2,3,5,10};
	/**
	 * Not reassigned in this class; it chooses the table manager, the type array and the page
	 * count.
	 */
	private int _parterId = 55;
	/**
	 * Shared by instantiateItem and the refresh callback; each assigns a fresh list rather than
	 * changing the old one.
	 */
	private List<Gift> giftList = new ArrayList<Gift>();
	public GiftViewPager1Adapter(Activity act) {
		instance = (RoomBaseActivity) act;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return (_parterId == 98) ? 3 : 6;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(dataView.get(position));
		// Only the package page owns the receiver, so it is unregistered when that page goes and
		// set to null so it is not unregistered twice.
		if(receiveBroadCast != null && dataView.get(position) == mPackageLayout) {
			instance.unregisterReceiver(receiveBroadCast);
			receiveBroadCast = null;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		mLayout = (RelativeLayout) LayoutInflater.from(
				instance.getApplicationContext()).inflate(
				R.layout.xiu_frag_room_gift_new, container, false);

		if(_parterId == 51) {
			giftList = Gift51TableManager.getInstance()
					.getGiftListByType(CONTENT_51[position]);
		} else if(_parterId == 98) {
			giftList = Gift98TableManager.getInstance()
					.getGiftListByType(CONTENT_98[position]);
		} else {
			if(CONTENT_55[position] != 10) {
				giftList = Gift55TableManager.getInstance().getGiftListByType(
						CONTENT_55[position]);
			} else {
				// Remembered so the refresh callback can later reach this layout's tip view and
				// its inner adapter.
				mPackageLayout = mLayout;
				giftList = new ArrayList<Gift>();
				if(Utility.packageBoList != null
						&& Utility.packageBoList.size() > 0) {
					for(PackageBo bo : Utility.packageBoList) {
						Gift gift = new Gift();
						// Packs both ids into one stage id, e.g. package 3 with gift 12 gives
						// 30012; results stay distinct only while gift ids are below 10000.
						gift.setStageid(bo.getPackageId() * 10000 + bo.getGiftId());
						gift.setStagename(bo.getPackageName());
						gift.setImageurl(bo.getPackagePic());
						gift.setPrice(bo.getPackagePrice());
						gift.setStagetype(10);
						gift.setOrdernum(bo.getOrderNum());
						// A null unit becomes an empty string.
						gift.setUnit(bo.getPackageUnit() == null ? "" : bo
								.getPackageUnit());
						gift.setNum(bo.getPackageNum());
						gift.setPackageKind(bo.getPackageKind());
						giftList.add(gift);
					}
					// The receiver is registered only when packages exist; with an empty list this
					// page does not listen for package changes.
					receiveBroadCast = new ReceiveBroadCast();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.telvivex.user.PACKAGECHANGE");
					instance.registerReceiver(receiveBroadCast, filter);
				} else {
					mLayout.findViewById(R.id.nopackage_tips).setVisibility(
							View.VISIBLE);
				}
			}
		}

		 mAdapter = new GiftViewPagerAdapter(giftList, instance);
		// Keeps the package page's inner adapter so doGetPackageInfo can update that page in
		// place.
		if(mLayout == mPackageLayout) {
			mPackageAdapter = mAdapter;
		}
		
		 // Needed because the GiftViewPagerAdapter constructor ignores its list argument.
		 mAdapter.setGiftList(giftList);
		mPager = (ChildViewPager2) mLayout.findViewById(R.id.room_gift_pager11);
		mPager.setAdapter(mAdapter);
		// Keeps every inner grid page alive at once, so swiping does not destroy and re-create
		// them.
		mPager.setOffscreenPageLimit(mAdapter.getCount());
		
		mIndicator = (CirclePageIndicator) mLayout
				.findViewById(R.id.room_gift_indicator11);
		
		mIndicator.setViewPager(mPager);
		// Pads with nulls so set works whatever order pages are created in; e.g. position 4
		// arriving first on an empty list adds five nulls, then fills index 4.
		while(dataView.size() <= position) {
			dataView.add(null);
		}
		dataView.set(position, mLayout);
		container.addView(dataView.get(position));
		return dataView.get(position);

	}

	// 更新礼物包
	private class ReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Any broadcast matching the filter triggers a server refetch of the user's packages.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			doGetPackageInfo();
		}

	}

	/**
	 * Requests the current user's packages, replaces Utility.packageBoList with the parsed list or
	 * an empty one, then rebuilds the package gifts. It relies on mPackageLayout and
	 * mPackageAdapter having been set when the package page was built.
	 */
	private void doGetPackageInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doPackageGetAction(new ApiHandler() {
			public void onSuccess(String response) {
				List<PackageBo> packageBoList = ApiData.getInstance()
						.doParsePackageBoList(response);
				if(packageBoList != null && packageBoList.size() > 0) {
					Utility.packageBoList = packageBoList;
				} else {
					Utility.packageBoList = new ArrayList<PackageBo>();
				}
				// Utility.packageBoList was just set to a non-null list, so only its emptiness
				// decides the branch below.
				giftList = new ArrayList<Gift>();
				if(Utility.packageBoList != null
						&& Utility.packageBoList.size() > 0) {
					for(PackageBo bo : Utility.packageBoList) {
						Gift gift = new Gift();
						gift.setStageid(bo.getPackageId() * 10000 + bo.getGiftId());
						gift.setStagename(bo.getPackageName());
						gift.setImageurl(bo.getPackagePic());
						gift.setPrice(bo.getPackagePrice());
						gift.setStagetype(10);
						gift.setOrdernum(bo.getOrderNum());
						gift.setUnit(bo.getPackageUnit() == null ? "" : bo
								.getPackageUnit());
						gift.setNum(bo.getPackageNum());
						gift.setPackageKind(bo.getPackageKind());
						giftList.add(gift);
					}
				} else {
					// The tip appears on the package page.
					mPackageLayout.findViewById(R.id.nopackage_tips).setVisibility(
							View.VISIBLE);
				}
				// Swaps the new list into the package page's adapter and notifies its pager so the
				// page count is recomputed from the new size.
				mPackageAdapter.setGiftList(giftList);
				 mPackageAdapter.notifyDataSetChanged();
			};
		}, params);
	}

}
