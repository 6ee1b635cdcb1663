/*
 * Lists the rooms a user follows, page by page, in a pull-to-refresh list. The user comes from a
 * "userId" string extra or, without one, from the logged-in user, and the title changes when that
 * is someone else. onResume reloads from page 1 each time the activity comes to the front, and
 * reaching the last item asks for the next page. Both go through doGetDataTask, whose handler
 * replaces or extends fansList, and tapping a row passes its room to goUserRoomAction.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.sdk.adapter.AttListAdapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAttentionBaseActivity extends TelvivexBaseActivity {

	private LinearLayout loadingView;

	private ListView mListView;
	private PullToRefreshListView pListView;
	private AttListAdapter fansListAdapter;
	private List<Room> fansList = new ArrayList<Room>();
	private ImageButton leftBtn;

	private int userId = 0;
	/**
	 * Set in onCreate; the listeners use it as the adapter context and as the activity to finish.
	 */
	protected UserAttentionBaseActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.setContentView(R.layout.xiu_activity_user_attention);
		loadingView = (LinearLayout) findViewById(R.id.loading_view);

		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString("userId") != null) {
			// Integer.parseInt throws NumberFormatException if the extra is not a decimal integer.
			userId = Integer.parseInt(getIntent().getExtras()
					.getString("userId"));
		} else {
			userId = Utility.user.getUserid();
		}

		LinearLayout nav = (LinearLayout) findViewById(R.id.top_nav_bar);

		TextView tv = (TextView) nav.findViewById(R.id.home_tag_title);

		tv.setText(R.string.follows_me);

		if (userId != Utility.user.getUserid()) {
			tv.setText("TA的关注");
		}

		leftBtn = (ImageButton) nav.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		pListView = (PullToRefreshListView) findViewById(R.id.followList);
		pListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Each time the last item shows, the page number advances and the next page is
				// requested; e.g. after page 1, pagerNo becomes 2 and pageNo 2 is sent.
				pagerNo++;
				doGetDataTask(String.valueOf(userId));
			}
		});

		mListView = pListView.getRefreshableView();

		fansListAdapter = new AttListAdapter(instance, 2);
		mListView.setAdapter(fansListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The list view's first row is the pull-to-refresh header, so position 1 maps to
				// fansList index 0.
				Room user = fansList.get(position - 1);
				goUserRoomAction(user);

			}
		});

	}

	private int pagerNo = 1;
	private int pagerSize = 20;

	@Override
	public void onResume() {
		super.onResume();

		// Returning to the activity always starts over at page 1, whose response replaces the
		// whole list.
		pagerNo = 1;
		doGetDataTask(String.valueOf(userId));
	}

	private void doGetDataTask(String userId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("pageNo", String.valueOf(pagerNo));
		params.put("pageSize", String.valueOf(pagerSize));
		ApiClient.getInstance().getAttentions(new ApiHandler() {

			@Override
			public void onSuccess(String content) {

				List<Room> fans = ApiData.getInstance().getAttentions(content);
				// An empty response leaves the list as it was. Page 1 replaces fansList with the
				// returned list and later pages append to it, and then the adapter is given the
				// result.
				if (fans.size() > 0) {
					if (pagerNo == 1) {
						fansList = fans;
					} else {
						fansList.addAll(fans);
					}
					fansListAdapter.setUserList(fansList);
					fansListAdapter.notifyDataSetChanged();
				}
				loadingView.setVisibility(View.GONE);
			};
		}, params);

	}

	// 前往用户详情页
	public void goUserDetailAction(int userId) {

	}

	// 前往用户房间
	public void goUserRoomAction(Room room) {

	}

	public void goSearchAction() {

	}

}
