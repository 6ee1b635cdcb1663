/*
 * Shows a room's gift picker as one cached view: a pager of gifts filtered by category tabs, a
 * recipient chooser, a count chooser and the user's balance. setRoomAndRefresh must set the room
 * kind before the view is first built, because the kind decides which gift table and tab labels
 * are used: 51, 55 or 0, 11, or any other value. Tab clicks and package-change broadcasts reload
 * the adapter's list, and sending posts a message to the RoomBaseActivity handler. The choosers
 * and the send path share the recipient and count fields, and Utility holds the shared balance and
 * package list.
 */
package com.telvivex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.GiftFragmentAdapter;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.quickaction.ActionItem;
import com.telvivex.sdk.quickaction.QuickAction;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.sqllite.Gift11TableManager;
import com.telvivex.sdk.sqllite.Gift51TableManager;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.sqllite.Gift98TableManager;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.Utility;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagerGiftFrag extends PagerGiftFragBase {

	private PageIndicator mIndicator;
	private GiftFragmentAdapter mAdapter;
	private ViewPager mPager;
	private Button spaceBtn;
	private RelativeLayout payBtn;
	private TextView myAccountNum;
	private RelativeLayout mLayout;
	/**
	 * Balance last written to myAccountNum; refreshMoney compares it with Utility.amount so the
	 * text is rewritten only when the shared amount changes.
	 */
	private int money;
	

	protected static final String[] CONTENT_TEXT_51 = new String[] {"热门","抢星","友情","趣味","金币","奢侈"};
	protected static final String[] CONTENT_TEXT_98 = new String[] {"爱情","友情","奢侈"};
	protected static final String[] CONTENT_TEXT_55 = new String[] {"热门","抢星","卡通","特权","奢侈","包裹"};
	/**
	 * Category codes passed to getGiftListByType, indexed by tab: tab n uses entry n-1, so each
	 * code array must stay aligned with its CONTENT_TEXT array. For a 51 room, tab 2 queries type
	 * 1.
	 */
	private static final int[] CONTENT_51 = new int[] { 6,1, 2,3,4,5 };
	private static final int[] CONTENT_98 = new int[] { 1, 2,5 };
	/**
	 * The sixth code is never queried, because the sixth tab of a 55 or 0 room builds its list
	 * from packages instead and tags each entry with stage type 10.
	 */
	private static final int[] CONTENT_55 = new int[] { 6,4, 2,3,5,10 };
	
	private Gift51TableManager giftDb51;
	private Gift98TableManager giftDb98;
	private Gift55TableManager giftDb55;
	private Gift11TableManager giftDb11;
	
	private RelativeLayout contentLay;
	private RelativeLayout giftKindBtn1;
	private RelativeLayout giftKindBtn2;
	private RelativeLayout giftKindBtn3;
	private RelativeLayout giftKindBtn4;
	private RelativeLayout giftKindBtn5;
	private RelativeLayout giftKindBtn6;
	private TextView giftKindText1;
	private TextView giftKindText2;
	private TextView giftKindText3;
	private TextView giftKindText4;
	private TextView giftKindText5;
	private TextView giftKindText6;

	private QuickAction nameAction;
	private TextView nameSpinner;
	private List<UserInfoEx> m_arrUserInfo = new ArrayList<UserInfoEx>();
	private QuickAction numAction;
	private TextView numSpinner;
	/**
	 * Gift count for the next send, taken from Constants.GIFT_NUMS by the row chosen in the count
	 * chooser; starts at 1.
	 */
	private int num = 1;

	/**
	 * Recipient id; 0 means none is chosen, and the send button then does nothing.
	 */
	private int toUserId = 0;
	private String toUserName;
	
	/**
	 * Sent as stageId in each gift message; nothing in this class reassigns it.
	 */
	private int stageId = 1002;
	private Button sendBtn;
	/**
	 * Room kind set by setRoomAndRefresh; 0 is handled the same as 55.
	 */
	private int roomParterid = 0;

	private ReceiveBroadCast receiveBroadCast;

	/**
	 * Handles all six category tabs. It clears every tab's selection so only the clicked tab is
	 * highlighted, reloads that tab's list from the table chosen by roomParterid, and pushes the
	 * list into the pager and indicator. roomParterid must not change after the view is built,
	 * because this listener reads the table manager fetched for that room in onCreateView.
	 */
	class GiftKindBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			giftKindBtn1.setSelected(false);
			giftKindBtn2.setSelected(false);
			giftKindBtn3.setSelected(false);
			giftKindBtn4.setSelected(false);
			giftKindBtn5.setSelected(false);
			giftKindBtn6.setSelected(false);
			v.setSelected(true);
			// Hidden first so the empty-package tip shows only when the package tab is chosen and
			// there are no packages.
			mLayout.findViewById(R.id.nopackage_tips).setVisibility(View.GONE);
			List<Gift> giftList = new ArrayList<Gift>();
			if(roomParterid == 51){
				if(v.getId() == R.id.gift_kind_btn1){
					giftList = giftDb51.getGiftListByType(CONTENT_51[0]);
				}else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb51.getGiftListByType(CONTENT_51[1]);
				}else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb51.getGiftListByType(CONTENT_51[2]);
				}else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb51.getGiftListByType(CONTENT_51[3]);
				}else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb51.getGiftListByType(CONTENT_51[4]);
				}else if (v.getId() == R.id.gift_kind_btn6) {
					giftList = giftDb51.getGiftListByType(CONTENT_51[5]);
				}
			}else if(roomParterid == 55 || roomParterid == 0){
				if(v.getId() == R.id.gift_kind_btn1){
					giftList = giftDb55.getGiftListByType(CONTENT_55[0]);
				}else if (v.getId() == R.id.gift_kind_btn2) {
					giftList = giftDb55.getGiftListByType(CONTENT_55[1]);
				}else if (v.getId() == R.id.gift_kind_btn3) {
					giftList = giftDb55.getGiftListByType(CONTENT_55[2]);
				}else if (v.getId() == R.id.gift_kind_btn4) {
					giftList = giftDb55.getGiftListByType(CONTENT_55[3]);
				}else if (v.getId() == R.id.gift_kind_btn5) {
					giftList = giftDb55.getGiftListByType(CONTENT_55[4]);
				}else if (v.getId() == R.id.gift_kind_btn6) {
					// package tab: build gift entries from the user's packages
					if(Utility.packageBoList !=null && Utility.packageBoList.size() > 0){
						for(PackageBo bo : Utility.packageBoList){
							Gift gift = new Gift();
							// Package and gift ids are folded into one stage id, so package 3 with
							// gift 25 gives 30025. Gift ids must stay below 10000 for the pair to
							// stay distinct.
							gift.setStageid(bo.getPackageId()*10000 + bo.getGiftId());
							gift.setStagename(bo.getPackageName());
							gift.setImageurl(bo.getPackagePic());
							gift.setPrice(bo.getPackagePrice());
							gift.setStagetype(10);
							gift.setOrdernum(bo.getOrderNum());
							gift.setUnit((bo.getPackageUnit() == null) ? "" : bo.getPackageUnit());
							gift.setNum(bo.getPackageNum());
							giftList.add(gift);
						}
					}else{
						mLayout.findViewById(R.id.nopackage_tips).setVisibility(View.VISIBLE);
					}
				}
			}else{
				// An 11 room has only one visible tab and loads every gift, whichever tab id
				// arrived.
				if(roomParterid == 11){
					giftList = giftDb11.getAllGiftList();
				}else {
					if(v.getId() == R.id.gift_kind_btn1){
						giftList = giftDb98.getGiftListByType(CONTENT_98[0]);
					}else if (v.getId() == R.id.gift_kind_btn2) {
						giftList = giftDb98.getGiftListByType(CONTENT_98[1]);
					}else if (v.getId() == R.id.gift_kind_btn3) {
						giftList = giftDb98.getGiftListByType(CONTENT_98[2]);
					}
				}
			}

			// The indicator is refreshed after the adapter so its dot count matches the new page
			// count. A tab id that matches no branch leaves the list empty.
			mAdapter.setGiftList(giftList);
			mAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiveBroadCast != null) {
			getActivity().unregisterReceiver(receiveBroadCast);
			receiveBroadCast = null;
		}
		unbindDrawables(mLayout);
	}

	/**
	 * Recursively detaches backgrounds (their bitmaps are not recycled, as the resource cache shares
	 * them with later views) and children so the cached layout does not hold memory after destroy.
	 * Any exception, for example a background that is not a BitmapDrawable, stops the walk without
	 * being reported.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground()!=null) {
				view.getBackground().setCallback(null);
				BitmapDrawable bd = ((BitmapDrawable)view.getBackground());
				view.setBackgroundResource(0);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}

		}catch (Exception e){

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mLayout == null){
			mLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.gg_pop_room_gift, null);
			contentLay = (RelativeLayout) mLayout.findViewById(R.id.content_layout);
			// The 55 table is fetched for every room kind, so it is always available; each other
			// table is fetched only in its own branch.
			giftDb55 = Gift55TableManager.getInstance();
			List<Gift> list = new ArrayList<Gift>();
			if(roomParterid == 51){
				giftDb51 = Gift51TableManager.getInstance();
				list = giftDb51.getGiftListByType(CONTENT_51[0]);
			}else if(roomParterid == 55 || roomParterid == 0){
				giftDb55 = Gift55TableManager.getInstance();
				list = giftDb55.getGiftListByType(CONTENT_55[0]);
			}else {
				if(roomParterid == 11){
					giftDb11 = Gift11TableManager.getInstance();
					list = giftDb11.getAllGiftList();
				}else {
					giftDb98 = Gift98TableManager.getInstance();
					list = giftDb98.getGiftListByType(CONTENT_98[0]);
				}
			}
			myAccountNum = (TextView) mLayout.findViewById(R.id.myAccount);
			// Seeds the cached balance that refreshMoney compares against.
			money = Utility.amount;
			myAccountNum.setText(String.valueOf(money) + "点券");
			mAdapter = new GiftFragmentAdapter(getActivity().getSupportFragmentManager(),getActivity());
			mAdapter.setGiftList(list);
			mPager = (ViewPager) mLayout.findViewById(R.id.room_gift_pager);
			mPager.setAdapter(mAdapter);
			// Keeps every page of the initial list alive; the limit is not recomputed when a tab
			// later loads a longer list.
			mPager.setOffscreenPageLimit(mAdapter.getCount());
			mIndicator = (CirclePageIndicator) mLayout.findViewById(R.id.room_gift_indicator);
			mIndicator.setViewPager(mPager);
			spaceBtn = (Button) mLayout.findViewById(R.id.space_touming_btn);
			spaceBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RoomBaseActivity ac = (RoomBaseActivity) getActivity();
					ac.hideGiftFragment();
				}
			});
			payBtn = (RelativeLayout)mLayout.findViewById(R.id.pay_btn_lay);
			payBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RoomBaseActivity ac = (RoomBaseActivity) getActivity();
					ac.gotoPayActivity();
				}
			});
			numAction = new QuickAction(getActivity(), 1);
			// Rows are added in the order of Constants.GIFT_DES, so a row's position indexes the
			// matching entry of Constants.GIFT_NUMS in the click handler below.
			for (int i = 0; i < Constants.GIFT_DES.length; i++) {
				numAction.addActionItem(new ActionItem(i,Constants.GIFT_DES[i], null));
			}
			numSpinner = (TextView)mLayout.findViewById(R.id.num_spinner);
			numSpinner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numAction.show(v);
					numAction.setAnimStyle(4);
				}
			});
			
			numAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					num = Constants.GIFT_NUMS[pos];
					numSpinner.setText(source.getActionItem(pos).getTitle());
				}
			});
			
			nameAction = new QuickAction(getActivity(), 1);
			// Built from the list present at this point. refreshMoney adds the list again later,
			// so users set through setM_arrUserInfo appear once the fragment resumes.
			nameAction.addUserList(m_arrUserInfo,false);
			nameSpinner = (TextView)mLayout.findViewById(R.id.name_spinner);
			// Preselects the first user as recipient unless one is already chosen. When the list is
			// empty, toUserId stays 0 and the send button does nothing.
			for (int i = 0; i < m_arrUserInfo.size(); i++) {
				UserInfoEx info = m_arrUserInfo.get(i);
				if(i == 0 && toUserId == 0){
					toUserId = info.m_nUserInfo.m_nUserId;
					toUserName = info.m_nUserInfo.m_strUserName;
				}
			}
			
			nameSpinner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no users there is nothing to choose, so the chooser is not shown.
					if(m_arrUserInfo.size() != 0){
						nameAction.show(v);
						nameAction.setAnimStyle(4);
					}
				}
			});
			
			nameAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId){
					// pos indexes m_arrUserInfo directly, which relies on the chooser rows having
					// been added in list order.
					UserInfoEx info = m_arrUserInfo.get(pos);
					toUserId = info.m_nUserInfo.m_nUserId;
					toUserName = info.m_nUserInfo.m_strUserName;
					nameSpinner.setText(toUserName);
				}
			});
			
			sendBtn = (Button) mLayout.findViewById(R.id.room_send_btn);
			sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(toUserId != 0){
						addGiftMessage();
					}
				}
			});
			
			giftKindBtn1 = (RelativeLayout)mLayout.findViewById(R.id.gift_kind_btn1);
			giftKindBtn2 = (RelativeLayout)mLayout.findViewById(R.id.gift_kind_btn2);
			giftKindBtn3 = (RelativeLayout)mLayout.findViewById(R.id.gift_kind_btn3);
			giftKindBtn4 = (RelativeLayout)mLayout.findViewById(R.id.gift_kind_btn4);
			giftKindBtn5 = (RelativeLayout)mLayout.findViewById(R.id.gift_kind_btn5);
			giftKindBtn6 = (RelativeLayout)mLayout.findViewById(R.id.gift_kind_btn6);
			giftKindText1 = (TextView)mLayout.findViewById(R.id.gift_kind_text1);
			giftKindText2 = (TextView)mLayout.findViewById(R.id.gift_kind_text2);
			giftKindText3 = (TextView)mLayout.findViewById(R.id.gift_kind_text3);
			giftKindText4 = (TextView)mLayout.findViewById(R.id.gift_kind_text4);
			giftKindText5 = (TextView)mLayout.findViewById(R.id.gift_kind_text5);
			giftKindText6 = (TextView)mLayout.findViewById(R.id.gift_kind_text6);
			
			// Tab labels follow the same room-kind routing as the gift tables: 11 rooms show one
			// labelled tab, and kinds other than 51, 55 and 0 show three.
			if(roomParterid == 51){
				giftKindText1.setText(CONTENT_TEXT_51[0]);
				giftKindText2.setText(CONTENT_TEXT_51[1]);
				giftKindText3.setText(CONTENT_TEXT_51[2]);
				giftKindText4.setText(CONTENT_TEXT_51[3]);
				giftKindText5.setText(CONTENT_TEXT_51[4]);
				giftKindText6.setText(CONTENT_TEXT_51[5]);
			}else if(roomParterid == 55 || roomParterid == 0){
				giftKindText1.setText(CONTENT_TEXT_55[0]);
				giftKindText2.setText(CONTENT_TEXT_55[1]);
				giftKindText3.setText(CONTENT_TEXT_55[2]);
				giftKindText4.setText(CONTENT_TEXT_55[3]);
				giftKindText5.setText(CONTENT_TEXT_55[4]);
				giftKindText6.setText(CONTENT_TEXT_55[5]);
			}else {
				if(roomParterid == 55 || roomParterid == 0){
					giftKindText1.setText(CONTENT_TEXT_55[0]);
					giftKindText2.setText(CONTENT_TEXT_55[1]);
					giftKindText3.setText(CONTENT_TEXT_55[2]);
					giftKindText4.setText(CONTENT_TEXT_55[3]);
					giftKindText5.setText(CONTENT_TEXT_55[4]);
					giftKindText6.setText(CONTENT_TEXT_55[5]);
				}else {
					if(roomParterid == 11){
						giftKindText1.setText("礼物");
						giftKindBtn2.setVisibility(View.GONE);
						giftKindBtn3.setVisibility(View.GONE);
						giftKindBtn4.setVisibility(View.GONE);
						giftKindBtn5.setVisibility(View.GONE);
						giftKindBtn6.setVisibility(View.GONE);
					}else {
						giftKindText1.setText(CONTENT_TEXT_98[0]);
						giftKindText2.setText(CONTENT_TEXT_98[1]);
						giftKindText3.setText(CONTENT_TEXT_98[2]);
						giftKindBtn4.setVisibility(View.GONE);
						giftKindBtn5.setVisibility(View.GONE);
						giftKindBtn6.setVisibility(View.GONE);
					}
				}
			}
			
			GiftKindBtnListener bl = new GiftKindBtnListener();
			giftKindBtn1.setOnClickListener(bl);
			giftKindBtn2.setOnClickListener(bl);
			giftKindBtn3.setOnClickListener(bl);
			giftKindBtn4.setOnClickListener(bl);
			giftKindBtn5.setOnClickListener(bl);
			giftKindBtn6.setOnClickListener(bl);
			// The first tab starts selected because the list loaded above belongs to the first
			// tab.
			giftKindBtn1.setSelected(true);

			// Registered against the activity here and unregistered in onDestroy; it reloads
			// packages whenever the package-change action is broadcast.
			receiveBroadCast = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.telvivex.user.PACKAGECHANGE");
			getActivity().registerReceiver(receiveBroadCast, filter);

			return mLayout;
		}else {
			// The cached view may still be attached to a container from an earlier view creation,
			// and it must be removed before it can be returned again.
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			if (parent != null) {
				parent.removeView(mLayout);
			}
			return mLayout;
		}
	}
	
	/**
	 * Only ids at or below Utility.minYoukeId go through. The room activity does the actual send:
	 * it receives a Message whose Bundle carries code 101, the recipient id and name, stageId and
	 * the chosen count.
	 */
	public void addGiftMessage() {
		// gifts cannot be sent to guest users
		if(toUserId > Utility.minYoukeId){
			Utility.showToast(getActivity(), "送礼失败,不能给游客送礼");
		}else {
			RoomBaseActivity activity = (RoomBaseActivity) getActivity();
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("code", 101);
			b.putInt("toUserId", toUserId);
			b.putString("toUserName", toUserName);
			b.putInt("stageId", stageId);
			b.putInt("stageNum", num);
			msg.setData(b);
			activity.getHandler().sendMessage(msg);
		}
	}

	@Override
	public void setM_arrUserInfo(List<UserInfoEx> m_arrUserInfo, int defaultId) {
		
		this.m_arrUserInfo = m_arrUserInfo;
		
		for (int i = 0; i < m_arrUserInfo.size(); i++) {
			UserInfoEx info = m_arrUserInfo.get(i);
			if(i == 0){
				toUserId = info.m_nUserInfo.m_nUserId;	
				toUserName = info.m_nUserInfo.m_strUserName;
			}
			if(info.m_nUserInfo.m_nUserId == defaultId){
				toUserId = info.m_nUserInfo.m_nUserId;	
				toUserName = info.m_nUserInfo.m_strUserName;
			}
		}
		
	}
	
	/**
	 * Returns the content_layout container; null until onCreateView has run.
	 */
	public RelativeLayout getContentLay() {
		return contentLay;
	}
	@Override
	public void onResume() {
		// Runs before super.onResume and needs the view already built, since it writes to
		// nameSpinner and nameAction.
		refreshMoney();
		super.onResume();
	}
	
	@Override
	public void refreshMoney() {
		nameSpinner.setText(toUserName);
		nameAction.addUserList(m_arrUserInfo,false);
		if(money != Utility.amount){
			money = Utility.amount;
			myAccountNum.setText(String.valueOf(money) + "点券");
		}
	}

	@Override
	public void setRoomAndRefresh(int roomKind) {
		// Only stores the kind, which takes effect when the view is first built; later calls do
		// not rebuild tabs or tables.
		roomParterid = roomKind;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// clear the fragment's internal manager reference via reflection
		try {
			// The field name must match the support library's Fragment. If the field is missing or
			// inaccessible, detaching fails with a RuntimeException.
			Field fragmentManagerField = Fragment.class.getDeclaredField("mFragmentManager");
			fragmentManagerField.setAccessible(true);
			fragmentManagerField.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Reacts to the package-change action registered in onCreateView by fetching the packages
	 * again.
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			doGetPackageInfo();
		}

	}

	/**
	 * Requests the current user's packages through ApiClient and stores the parsed list in
	 * Utility.packageBoList, using an empty list when parsing yields null or nothing. The pager is
	 * rebuilt only for a 55 or 0 room whose package tab is selected; otherwise the new list is
	 * used the next time that tab is clicked. Entries are built the same way as in
	 * GiftKindBtnListener, so any change to the stage id scheme must be made in both places.
	 */
	private void doGetPackageInfo(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId",String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doPackageGetAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				List<PackageBo> packageBoList = ApiData.getInstance().doParsePackageBoList(response);
				if(packageBoList != null && packageBoList.size() > 0){
					Utility.packageBoList = packageBoList;
				}else
					Utility.packageBoList = new ArrayList<PackageBo>();

				if((roomParterid == 55 || roomParterid == 0) && (giftKindBtn6.isSelected())) {
					mLayout.findViewById(R.id.nopackage_tips).setVisibility(View.GONE);
					List<Gift> giftList = new ArrayList<Gift>();
					if(Utility.packageBoList !=null && Utility.packageBoList.size() > 0){
						for(PackageBo bo : Utility.packageBoList){
							Gift gift = new Gift();
							gift.setStageid(bo.getPackageId()*10000 + bo.getGiftId());
							gift.setStagename(bo.getPackageName());
							gift.setImageurl(bo.getPackagePic());
							gift.setPrice(bo.getPackagePrice());
							gift.setStagetype(10);
							gift.setOrdernum(bo.getOrderNum());
							gift.setUnit((bo.getPackageUnit() == null) ? "" : bo.getPackageUnit());
							gift.setNum(bo.getPackageNum());
							giftList.add(gift);
						}
					}else {
						mLayout.findViewById(R.id.nopackage_tips).setVisibility(View.VISIBLE);
					}
					mAdapter.setGiftList(giftList);
					mAdapter.notifyDataSetChanged();
					mIndicator.notifyDataSetChanged();
				}
			}
		},params);
	}

}
