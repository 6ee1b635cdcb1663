/*
 * A popup list of tappable text rows shown inside a scrolling PopupWindow. Each added ActionItem
 * becomes a TextView. A tap on a row reports the row index and the item's action id to the
 * registered listener, then dismisses the window. addUserList rebuilds all rows from a user list.
 * show places the window below an anchor view and showTop places it above.
 */
package com.telvivex.sdk.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvivex.sdk.sockets.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出选择列表: 点一项回调 OnActionItemClickListener(位置, actionId) 并关闭
 */
public class QuickAction {

	/**
	 * pos is the row's index in the popup. actionId is the id that was stored in that row's
	 * ActionItem.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context mContext;
	private PopupWindow mWindow;
	private ScrollView mScroller;
	private LinearLayout mTrack;
	/**
	 * This list is kept parallel to the rows in mTrack, so getActionItem(i) returns the item
	 * behind the i-th row.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	/**
	 * orientation: 0 横排, 1 竖排
	 */
	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);
		mTrack.setBackgroundColor(0xEE333333);
		mScroller = new ScrollView(context);
		mScroller.addView(mTrack);
		// The last argument makes the window focusable. Together with the transparent background
		// and outside touch enabled, a tap outside the window closes it.
		mWindow = new PopupWindow(mScroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// pos is captured before the item is added, so the first row reports 0, the second reports
		// 1, and so on. Each click listener keeps its own value.
		final int pos = actionItems.size();
		final int actionId = action.getActionId();
		actionItems.add(action);
		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		// Padding scales with screen density. At density 2.0, pad is 20 px, which gives 40 px on
		// the left and right and 20 px on the top and bottom.
		int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		item.setPadding(pad * 2, pad, pad * 2, pad);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no listener is set, a tap still closes the window.
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	/**
	 * 用用户列表替换全部项(actionId为用户id), withAll 时第一项为"所有人"(actionId 0)
	 */
	public void addUserList(List<UserInfoEx> users, boolean withAll) {
		// The item list and the rows are cleared together so they stay aligned. With withAll set,
		// the "所有人" row takes index 0 and every user row moves down by one.
		actionItems.clear();
		mTrack.removeAllViews();
		if (withAll) {
			addActionItem(new ActionItem(0, "所有人", null));
		}
		for (UserInfoEx user : users) {
			addActionItem(new ActionItem(user.m_nUserInfo.m_nUserId, user.m_nUserInfo.m_strUserName, null));
		}
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * 0 无动画, 其他为渐显; 下一次弹出时生效
	 */
	public void setAnimStyle(int animStyle) {
		// Any nonzero value selects the platform dialog animation; the value itself is never used
		// as a style id.
		mWindow.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
	}

	/**
	 * 在anchor下方弹出
	 */
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	/**
	 * 在anchor上方弹出
	 */
	public void showTop(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Measuring with UNSPECIFIED gives the content's natural height. That height is subtracted
		// from the anchor's top on screen so the window's bottom edge meets the anchor.
		mScroller.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - mScroller.getMeasuredHeight());
	}
}
