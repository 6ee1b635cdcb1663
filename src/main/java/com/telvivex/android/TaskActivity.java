/*
 * Shows the logged-in user's task list. The layout's pull-to-refresh list wraps a plain ListView
 * that holds a TaskListAdapter, and one request in onCreate fills it. The loading view stays
 * visible until the reply is parsed and handed to the adapter, since only the success callback
 * hides it.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.sdk.adapter.TaskListAdapter;
import com.telvivex.sdk.dal.Task;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskActivity extends TelvivexBaseActivity {
	private TaskActivity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private LinearLayout loadingView;
	private PullToRefreshListView pListView;
	private ListView mListView;
	private TaskListAdapter taskListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu_activity_task);
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		TextView nav_center_txt = (TextView) navBar.findViewById(R.id.home_tag_title);
		nav_center_txt.setText(R.string.my_task);

		pListView = (PullToRefreshListView) findViewById(R.id.followList);
		pListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});

		// The adapter goes on the inner refreshable ListView, not on the pull-to-refresh wrapper.
		mListView = pListView.getRefreshableView();
		taskListAdapter = new TaskListAdapter(instance);
		mListView.setAdapter(taskListAdapter);

		Map<String, String> params = new HashMap<String, String>();
		// The request is keyed by the current user's ID from Utility.user, so this screen needs a
		// logged-in session.
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getUserTaskList(new ApiHandler() {

			@Override
			public void onSuccess(String content) {
				List<Task> taskList = ApiData.getInstance().doParseTaskList(content);
				// Replaces the adapter's list and then notifies it, so the list redraws with the
				// parsed tasks.
				taskListAdapter.setTaskList(taskList);
				taskListAdapter.notifyDataSetChanged();
				loadingView.setVisibility(View.GONE);
			}

		}, params);
	}

}
