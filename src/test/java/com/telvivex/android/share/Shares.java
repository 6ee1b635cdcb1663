package com.telvivex.android.share;

import com.telvivex.TestSupport;
import static com.telvivex.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.sqllite.TelvivexDbManager;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.ShareApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Test fixture for the share screens: stub-server users and shares, the logged-in state, lists and shown views. */
class Shares {

	static Store.User newUser() {
		// Called for every new user; it also clears down, so a failure mode set by an earlier test
		// does not carry over.
		StubServers.start();
		ShareApi.down = false;
		Store s = StubServers.store();
		// Names come from the current user count, so they stay distinct as long as no user is
		// removed.
		return s.addUser("sharer" + s.users().size(), "pw", "nick" + s.users().size());
	}

	/** The app's state as a login leaves it. */
	static User loginAs(Store.User u) {
		return TestSupport.loginAs(u);
	}

	/** The share as the app's lists hand it on (through /mapi/getShareById). */
	static Intent detail(ShareApi.Share sh) {
		final List<ShareBo> got = new ArrayList<ShareBo>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("shareId", String.valueOf(sh.id));
		// Utility.user must already be set, so loginAs comes before this.
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getShareById(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// The share is built by the app's own client and parser, so the intent carries a
				// ShareBo shaped like the one the lists pass on.
				got.add(ApiData.getInstance().doParseUserBoById(response));
			}
		}, params);
		// A call that fails never adds anything, and waitFor then gives up.
		waitFor(() -> got.size() == 1);
		return new Intent().putExtra("shareBo", got.get(0));
	}

	/** The kind-55 gift table filled from the server, as the home screen does at start. */
	static List<Gift> loadGifts() {
		// The database manager is created with the application before the gift table is used.
		TelvivexDbManager.getInstance(RuntimeEnvironment.getApplication());
		final List<Gift> gifts = new ArrayList<Gift>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("parterId", "55");
		ApiClient.getInstance().getGiftListByParter(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				gifts.addAll(ApiData.getInstance().doParseGift(response));
			}
		}, params);
		// A server that returns no gifts makes this wait fail.
		waitFor(() -> gifts.size() > 0);
		Gift55TableManager.getInstance().insert(gifts);
		Gift55TableManager.getInstance().setUtilityMap();
		return Gift55TableManager.getInstance().getGiftListByType(8);
	}

	static ListView list(View pullToRefresh) {
		return pullToRefresh instanceof PullToRefreshListView ? ((PullToRefreshListView) pullToRefresh).getRefreshableView()
				: (ListView) pullToRefresh;
	}

	/** Scrolls to the list's last selectable row (the paging footer), as a fling to the end does. */
	static void scrollToEnd(ListView list) {
		int last = list.getCount() - 1;
		// Steps back past disabled rows, such as the pull-to-refresh footer, but never below row
		// 0.
		while (last > 0 && !list.getAdapter().isEnabled(last)) {
			last--;
		}
		list.setSelection(last);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pullDown(View ptr) {
		long t = SystemClock.uptimeMillis();
		// Each y is larger than the one before, so the finger moves 900 px downward from the first
		// y to the last; every event carries the same time t.
		int[] ys = { 100, 140, 200, 300, 600, 1000 };
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int y : ys) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	static BaseAdapter adapter(ListView list) {
		// ListView wraps its adapter only when it has headers or footers; a list with neither
		// would throw ClassCastException here.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Row i as the list draws it (its listeners are set when drawn). */
	static View row(ListView list, int i) {
		// A null convertView means a new row is built on every call.
		return adapter(list).getView(i, null, list);
	}
}
