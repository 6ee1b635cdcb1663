/*
 * Lists a user's fans page by page in a pull-to-refresh list and passes a tapped fan's user id to
 * goUserDetailAction. The user comes from a "userId" string extra or else the logged-in user,
 * which also picks the title. The first page loads once in onCreate, and reaching the last item
 * asks for the next page through doGetFansAction, whose handler replaces or extends fansList. The
 * loading and lastPage fields gate that paging, and a failed later page is rolled back.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.sdk.adapter.FansListAdapter;
import com.telvivex.sdk.dal.User;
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

public class UserFansBaseActivity extends TelvivexBaseActivity {

	private LinearLayout loadingView;

	private ListView mListView;
	private PullToRefreshListView pListView;
	private FansListAdapter fansListAdapter;
	private List<User> fansList = new ArrayList<User>();
	private ImageButton leftBtn;

	private int userId = 0;
	protected UserFansBaseActivity instance;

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

		leftBtn = (ImageButton) findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserFansBaseActivity.this.finish();
			}
		});

		TextView tv = (TextView) findViewById(R.id.home_tag_title);
		tv.setText(R.string.fans_me);

		if (userId != Utility.user.getUserid()) {
			// A user id other than the logged-in user's switches the title to the other-user
			// string.
			tv.setText(R.string.fans_ta);
		}

		pListView = (PullToRefreshListView) findViewById(R.id.followList);

		pListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The page advances only when no request is in flight and no empty last page
				// has been reached.
				if (loading || lastPage) {
					return;
				}
				pagerNo++;
				doGetFansAction(String.valueOf(userId));
			}
		});

		mListView = pListView.getRefreshableView();

		fansListAdapter = new FansListAdapter(instance, 1);
		mListView.setAdapter(fansListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The list view's first row is the pull-to-refresh header, so position 1 maps to
				// fansList index 0.
				User user = fansList.get(position - 1);
				goUserDetailAction(user.getUserid());

			}
		});

		// The first page is requested once, when the activity is created.
		doGetFansAction(String.valueOf(userId));
	}

	private int pagerNo = 1;
	private int pagerSize = 20;
	/**
	 * loading is true from the start of a request until either callback runs. lastPage turns true
	 * on the first empty page and nothing in this class clears it, so paging then stops for the
	 * activity's lifetime.
	 */
	private boolean loading = false;
	private boolean lastPage = false;

	private void doGetFansAction(String userId) {

		loading = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("pageNo", String.valueOf(pagerNo));
		params.put("pageSize", String.valueOf(pagerSize));
		ApiClient.getInstance().getFansList(new ApiHandler() {

			@Override
			public void onSuccess(String content) {

				loading = false;
				List<User> fans = ApiData.getInstance().getFansList(content);
				// Page 1 replaces fansList with the returned list and later pages append to it. An
				// empty result leaves the list as it is and ends paging.
				if (fans.size() > 0) {
					if (pagerNo == 1) {
						fansList = fans;
					} else {
						fansList.addAll(fans);
					}
					fansListAdapter.setUserList(fansList);
					fansListAdapter.notifyDataSetChanged();
				} else {
					lastPage = true;
				}
				loadingView.setVisibility(View.GONE);
			};

			@Override
			public void onFailure(Throwable error, String content) {
				loading = false;
				// Rolls the page back so the next scroll asks for it again; e.g. a failed page 3
				// returns pagerNo to 2, and the next last-item event requests page 3. A failed
				// page 1 stays at 1.
				if (pagerNo > 1) {
					pagerNo--;
				}
			}
		}, params);

	}

	// 前往用户详情页
	public void goUserDetailAction(int userId) {

	}
}
