/*
 * Builds a gift-sending panel for a room activity: a pager of gift pages with tabs, a balance
 * line, a quantity picker, a recipient picker and a send button. The panel is inflated once into
 * mLayout, and later onCreateView calls detach it from its old parent and return it again. setRoom
 * must run before the first onCreateView, because the adapter and page limit read
 * room.getParterid(). setM_arrUserInfo supplies recipients and needs onCreateView to have run,
 * since it writes to nameSpinner and nameAction. Sending posts a Message carrying code 101,
 * toUserId, toUserName and num to the activity's handler.
 */
package com.telvivex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.Gift1Adapter;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.quickaction.ActionItem;
import com.telvivex.sdk.quickaction.QuickAction;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagerGiftFragment extends PagerGiftFragBase {

	private RelativeLayout mLayout;
	private RoomBaseActivity instance;
	private ViewPager mPager;
	private Gift1Adapter mAdapter;
	private TabPageIndicator mIndicator;

	private RelativeLayout contentLay;
	private TextView myAccountNum;
	private Button spaceBtn;
	private RelativeLayout payBtn;

	private TextView numSpinner;
	private QuickAction numAction;
	private TextView nameSpinner;
	private QuickAction nameAction;
	private Button sendBtn;
	/**
	 * Starts empty; setM_arrUserInfo replaces it with the caller's list reference, which the name
	 * popup then indexes by position.
	 */
	private List<UserInfoEx> m_arrUserInfo = new ArrayList<UserInfoEx>();
	/**
	 * Gift quantity sent as stageNum; defaults to 1 until a quantity is picked.
	 */
	private int num = 1;
	/**
	 * Zero means no recipient is chosen yet, which the send button rejects unless the stage is a
	 * room-gift stage.
	 */
	private int toUserId = 0;
	private String toUserName;

	/**
	 * Last balance written to myAccountNum, kept so refreshMoney only rewrites the text when
	 * Utility.amount has changed.
	 */
	private int money = 0;

	private Room room;

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindDrawables(mLayout);
	}

	/** * 解决 android 内存泄露问题 **/
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				// Clears the callback so the drawable no longer refers back to the view.
				view.getBackground().setCallback(null);
				BitmapDrawable bd=(BitmapDrawable) view.getBackground();
				// The background is detached but its bitmap is not recycled: the resource cache
				// shares it with every later view inflated from the same layout.
				view.setBackgroundResource(0);
			}
			// Children are cleared before removeAllViews, so every descendant's background is
			// released along with the root's.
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

		// mLayout is null only on the first call; later calls reuse the same view tree and
		// listeners.
		if (mLayout == null) {

			instance = (RoomBaseActivity) getActivity();
			mLayout = (RelativeLayout) inflater.inflate(
					R.layout.xiu_pop_room_gift, null);

			contentLay = (RelativeLayout) mLayout
					.findViewById(R.id.content_layout);

			mPager = (ViewPager) mLayout.findViewById(R.id.pager);
			mAdapter = new Gift1Adapter(getActivity()
					.getSupportFragmentManager(), room.getParterid());
			mPager.setAdapter(mAdapter);

			// Partner id 98 keeps 3 pages alive on each side of the current one; any other partner
			// keeps 6.
			if (room.getParterid() == 98) {
				mPager.setOffscreenPageLimit(3);
			} else {
				mPager.setOffscreenPageLimit(6);
			}

			mIndicator = (TabPageIndicator) mLayout.findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);

			myAccountNum = (TextView) mLayout.findViewById(R.id.myAccount);

			money = Utility.amount;
			myAccountNum.setText(money + "点券");

			spaceBtn = (Button) mLayout.findViewById(R.id.space_touming_btn);
			spaceBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					instance.hideGiftFragment();
				}

			});

			payBtn = (RelativeLayout) mLayout.findViewById(R.id.pay_btn_lay);
			payBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					instance.gotoPayActivity();
				}

			});

			numAction = new QuickAction(getActivity(), 1);

			// Each item's action id is its index, and the click handler maps that position into
			// Constants.GIFT_NUMS, so GIFT_DES and GIFT_NUMS must stay the same length and order;
			// picking the third item sets num to GIFT_NUMS[2].
			for (int i = 0; i < Constants.GIFT_DES.length; i++) {
				numAction.addActionItem(new ActionItem(i, Constants.GIFT_DES[i],
						null));
			}

			numSpinner = (TextView) mLayout.findViewById(R.id.num_spinner);
			numSpinner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					numAction.show(v);
					numAction.setAnimStyle(4);
				}

			});

			numAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {
							num = Constants.GIFT_NUMS[pos];
							numSpinner.setText(source.getActionItem(pos)
									.getTitle());

						}
					});

			// add content for name spinner
			nameAction = new QuickAction(getActivity(), 1);
			nameAction.addUserList(m_arrUserInfo, false);

			nameSpinner = (TextView) mLayout.findViewById(R.id.name_spinner);
			// Takes the first user, if any, as the default recipient; the label text is not
			// changed here.
			for (int i = 0; i < m_arrUserInfo.size(); i++) {
				UserInfoEx info = (UserInfoEx) m_arrUserInfo.get(i);
				if (i == 0) {
					toUserId = info.m_nUserInfo.m_nUserId;
					toUserName = info.m_nUserInfo.m_strUserName;
				}
			}

			nameSpinner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With an empty list there is nothing to pick, so the popup is not shown.
					if (m_arrUserInfo.size() != 0) {
						nameAction.show(v);
						nameAction
								.setAnimStyle(4);
					}
				}

			});

			nameAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {
							// pos indexes m_arrUserInfo directly, which holds only while
							// nameAction was filled from this same list in the same order.
							UserInfoEx m_nUser = m_arrUserInfo.get(pos);
							toUserId = m_nUser.m_nUserInfo.m_nUserId;
							toUserName = m_nUser.m_nUserInfo.m_strUserName;
							nameSpinner.setText(toUserName);

						}
					});

			sendBtn = (Button) mLayout.findViewById(R.id.room_send_btn);
			sendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each click starts a new thread that runs the recipient check and
					// addGiftMessage.
					Thread thread = new Thread() {
						@Override
						public void run() {
							if (toUserId == 0
									&& !RoomUtils.isRoomGift(instance
											.getStageId())) {
								Utility.showToast(getActivity(), "请选择对象!");
								return;
							}

							addGiftMessage();
						}
					};
					thread.start();
				}
			});

			return mLayout;
		} else {
			// A view can have only one parent, so the kept layout is removed from its previous
			// container before being returned; adding it again while attached would throw
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			if (parent != null) {
				parent.removeView(mLayout);
			}

			return mLayout;
		}
	};

	@Override
	public void onResume() {
		refreshMoney();
		super.onResume();
	}

	private String makeFragmentName(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}

	public void addGiftMessage() {

		// Ids above Utility.minYoukeId are refused with the guest message and nothing is posted.
		if (toUserId > Utility.minYoukeId) {
			Utility.showToast(getActivity(), "送礼失败,不能给游客送礼");
			return;
		}

		RoomBaseActivity activity = (RoomBaseActivity) getActivity();
		// The activity's handler reads the Bundle: code 101, recipient id and name, and the
		// quantity under the stageNum key.
		Message msg = new Message();
		Bundle b = new Bundle();// 存放数据
		b.putInt("code", 101);
		b.putInt("toUserId", toUserId);
		b.putString("toUserName", toUserName);
		b.putInt("stageNum", num);
		msg.setData(b);
		activity.getHandler().sendMessage(msg);
		return;
	}

	@Override
	public void setM_arrUserInfo(List<UserInfoEx> m_arrUserInfo, int defaultId) {
		this.m_arrUserInfo = m_arrUserInfo;

		// The first entry becomes the default, then any entry whose id equals defaultId overrides
		// it; for ids [7, 12, 30] with defaultId 12 the recipient is 12, and with defaultId 99 it
		// stays 7.
		for (int i = 0; i < m_arrUserInfo.size(); i++) {
			UserInfoEx info = (UserInfoEx) m_arrUserInfo.get(i);
			if (i == 0) {
				toUserId = info.m_nUserInfo.m_nUserId;
				toUserName = info.m_nUserInfo.m_strUserName;
				nameSpinner
						.setText(toUserName);
			}

			if (info.m_nUserInfo.m_nUserId == defaultId) {
				toUserId = info.m_nUserInfo.m_nUserId;
				toUserName = info.m_nUserInfo.m_strUserName;
				nameSpinner
						.setText(toUserName);
			}
		}

		// The popup is refilled from the new list so its positions line up with m_arrUserInfo.
		nameAction.addUserList(m_arrUserInfo, false);
	}

	public RelativeLayout getContentLay() {
		return contentLay;
	}

	@Override
	public void refreshMoney() {
		if (money != Utility.amount) {
			money = Utility.amount;
			myAccountNum.setText(money + "点券");
		}
	}

	@Override
	public void setRoom(Room room) {
		this.room = room;
	}

	/**
	 * Fetches the current user's package list; on success a null or empty parse result is stored
	 * as an empty list rather than null.
	 */
	private void doGetPackageInfo() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));

		ApiClient.getInstance().doPackageGetAction(new ApiHandler() {

			@Override
			public void onSuccess(String responseString) {

				List<PackageBo> packageBoList = ApiData.getInstance()
						.doParsePackageBoList(responseString);
				if (packageBoList != null && packageBoList.size() > 0) {
					Utility.packageBoList = packageBoList;
				} else {
					Utility.packageBoList = new ArrayList<PackageBo>();
				}

			}
		}, params);
	}

	/**
	 * Each broadcast it receives, whatever the intent holds, triggers doGetPackageInfo.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent arg1) {
			doGetPackageInfo();
		}

	}
}
