/*
 * Gift-sending panel shown over a room. It inflates one layout, fills a tabbed pager with gift
 * pages, and lets the user pick a quantity and a recipient from two popup lists before sending.
 * The recipient list arrives through setM_arrUserInfo, which also picks the default target.
 * refreshMoney then copies that choice, and the balance held in Utility.amount, into the labels.
 * Pressing send starts a thread that posts a bundle with the recipient and quantity to the host
 * activity's handler. The host activity must implement GiftInterface, and the inflated layout is
 * reused each time the view is re-created.
 */
package com.telvivex.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.Gift1Adapter;
import com.telvivex.sdk.quickaction.ActionItem;
import com.telvivex.sdk.quickaction.QuickAction;
import com.telvivex.sdk.room.GiftInterface;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.Utility;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PagerGiftFragment2 extends PagerGiftFragBase {
	private GiftInterface instance;
	private RelativeLayout mLayout;
	private Gift1Adapter mAdapter;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	private Button spaceBtn;
	private RelativeLayout payBtn;
	private Button sendBtn;
	private TextView numSpinner;
	private QuickAction numAction;
	private TextView nameSpinner;
	private QuickAction nameAction;
	private TextView myAccountNum;
	/**
	 * Replaced by reference in setM_arrUserInfo. Starting empty lets the popup and the click guard
	 * work before any list arrives.
	 */
	private List<UserInfoEx> m_arrUserInfo = new ArrayList<UserInfoEx>();
	/**
	 * Quantity sent as stageNum: 1 until a quantity item is chosen, then the GIFT_NUMS entry at
	 * that item's position.
	 */
	private int num = 1;
	/**
	 * Recipient id, which stays 0 until a non-empty user list supplies one.
	 */
	private int toUserId = 0;
	private String toUserName;
	/**
	 * Last balance written to myAccountNum, so refreshMoney only rewrites the label when
	 * Utility.amount differs.
	 */
	private int money = 0;
	private ProgressBar loadingBar;

	public PagerGiftFragment2() {
	}

	/**
	 * Releases the backgrounds only after the base teardown has run. mLayout is kept across view
	 * re-creation, so this is the single place it is dismantled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindDrawables(mLayout);
	}

	/**
	 * Walks the view tree depth-first and detaches each background; its bitmap is not recycled,
	 * as the resource cache shares it with later views. Children are removed only after all of
	 * them are visited. Any exception is swallowed so teardown of the rest of the fragment
	 * continues.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
				BitmapDrawable bd = (BitmapDrawable) view.getBackground();
				view.setBackgroundResource(0);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the whole panel only on the first call; later calls return the same layout.
		if (mLayout == null) {
			// Throws ClassCastException if the hosting activity does not implement GiftInterface.
			instance = (GiftInterface) getActivity();
			mLayout = (RelativeLayout) inflater.inflate(
					R.layout.xiu_pop_room_gift, null);
			mPager = (ViewPager) mLayout.findViewById(R.id.pager);
			// Room flag 11 passes the flag itself to the adapter; any other room passes its
			// parterid instead.
			if (instance.getRoom().getRoomflag() == 11) {
				mAdapter = new Gift1Adapter(
						getActivity().getSupportFragmentManager(), instance
								.getRoom().getRoomflag());
			} else {
				mAdapter = new Gift1Adapter(
						getActivity().getSupportFragmentManager(), instance
								.getRoom().getParterid());
			}
			mPager.setAdapter(mAdapter);
			// Only rooms whose flag is not 11 change the pager's offscreen limit: 3 pages for
			// parterid 98, 6 otherwise.
			if (instance.getRoom().getRoomflag() != 11) {
				if (instance.getRoom().getParterid() == 98) {
					mPager.setOffscreenPageLimit(3);
				} else {
					mPager.setOffscreenPageLimit(6);
				}
			}
			mIndicator = (TabPageIndicator) mLayout.findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			myAccountNum = (TextView) mLayout.findViewById(R.id.myAccount);
			money = Utility.amount;
			myAccountNum.setText(String.valueOf(money) + "点券");
			spaceBtn = (Button) mLayout.findViewById(R.id.space_touming_btn);
			spaceBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					instance.hideGiftFragment();
				}
			});
			payBtn = (RelativeLayout) mLayout.findViewById(R.id.pay_btn_lay);
			payBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					instance.gotoPayActivity();
				}
			});
			numAction = new QuickAction(getActivity(), 1);
			// Item ids and positions both equal the index into GIFT_DES, and the click handler
			// reuses that position in GIFT_NUMS. GIFT_NUMS therefore needs an entry for every
			// GIFT_DES entry.
			for (int i = 0; i < Constants.GIFT_DES.length; i++) {
				ActionItem actionItem = new ActionItem(i, Constants.GIFT_DES[i], null);
				numAction.addActionItem(actionItem);
			}
			numSpinner = (TextView) mLayout.findViewById(R.id.num_spinner);
			numSpinner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numAction.show(v);
					numAction.setAnimStyle(4);
				}
			});
			numAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {
							num = Constants.GIFT_NUMS[pos];
							numSpinner.setText(source.getActionItem(pos).getTitle());
						}
					});
			nameAction = new QuickAction(getActivity(), 1);
			nameAction.addUserList(m_arrUserInfo, false);
			nameSpinner = (TextView) mLayout.findViewById(R.id.name_spinner);
			// Defaults the recipient to the first listed user. An empty list leaves toUserId at
			// its prior value and toUserName possibly null.
			for(int j = 0; j < m_arrUserInfo.size(); j++){
				UserInfoEx e = m_arrUserInfo.get(j);
				if(j == 0){
					toUserId = e.m_nUserInfo.m_nUserId;
					toUserName = e.m_nUserInfo.m_strUserName;
				}
			}
			nameSpinner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps an empty popup from opening when no users are known.
					if(m_arrUserInfo.size() != 0){
						nameAction.show(v);
						nameAction.setAnimStyle(4);
					}
				}
			});
			nameAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {
							// pos indexes m_arrUserInfo directly, which relies on the popup rows
							// being in the same order as the list given to addUserList.
							UserInfoEx ex = m_arrUserInfo.get(pos);
							toUserId = ex.m_nUserInfo.m_nUserId;
							toUserName = ex.m_nUserInfo.m_strUserName;
							nameSpinner.setText(toUserName);
						}
					});
			sendBtn = (Button) mLayout.findViewById(R.id.room_send_btn);
			sendBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The send work runs on a new thread; the request itself reaches the host only
					// through its Handler.
					Thread thread = new Thread() {
						@Override
						public void run() {
							addGiftMessage();
						}
					};
					thread.start();
				}
			});
			loadingBar = (ProgressBar) mLayout.findViewById(R.id.loading_progress);
			return mLayout;
		} else {
			// A view can have only one parent, so the cached layout is detached from its previous
			// container before being returned again.
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			if (parent != null) {
				parent.removeView(mLayout);
			}
			return mLayout;
		}
	}

	@Override
	public void onResume() {
		// Called before super.onResume, and it needs nameSpinner and nameAction, so it depends on
		// onCreateView having run first.
		refreshMoney();
		super.onResume();
	}
	public void addGiftMessage() {
		// Ids above Utility.minYoukeId are treated as guests, and only a toast is shown for them.
		// Otherwise a bundle with code 101, recipient id, name and quantity (as stageNum) goes to
		// the host handler.
		if(toUserId > Utility.minYoukeId){
			Utility.showToast(getActivity(), "送礼失败,不能给游客送礼");
		}else{
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("code", 101);
			b.putInt("toUserId", toUserId);
			b.putString("toUserName", toUserName);
			b.putInt("stageNum", num);
			msg.setData(b);
			instance.getHandler().sendMessage(msg);
		}
	}
	
	@Override
	public void setM_arrUserInfo(List<UserInfoEx> arrUserInfo, int userId) {
		this.m_arrUserInfo = arrUserInfo;
		for (int i = 0; i < arrUserInfo.size(); i++) {
			UserInfoEx e = arrUserInfo.get(i);
			if (i == 0) {
				this.toUserId = e.m_nUserInfo.m_nUserId;
				this.toUserName = e.m_nUserInfo.m_strUserName;
			}
			if (e.m_nUserInfo.m_nUserId == userId) {
				this.toUserId = e.m_nUserInfo.m_nUserId;
				this.toUserName = e.m_nUserInfo.m_strUserName;
			}
		}
	}

	@Override
	public void refreshMoney() {
		nameSpinner.setText(toUserName);
		nameAction.addUserList(m_arrUserInfo, false);
		if (money != Utility.amount) {
			money = Utility.amount;
			myAccountNum.setText(String.valueOf(money) + "点券");
		}
	}

	@Override
	public void refreshData() {
		// The adapter switches pages first, then both the adapter and the indicator are notified
		// so the tabs read the new pages, and the loading bar is hidden last.
		mAdapter.setRealPager();
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		loadingBar.setVisibility(View.GONE);
	}
}
