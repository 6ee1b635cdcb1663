/*
 * Supplies the user-detail action for the rank list in RankBase2Activity. A tapped user id is
 * fetched together with the current user's id, parsed into a User and opened in UserDetailActivity
 * as the "userDetail" extra, behind a loading dialog.
 */
package com.telvivex.android;

import android.content.Intent;

import com.telvivex.sdk.RankBase2Activity;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class RankActivity extends RankBase2Activity {

	@Override
	public void goUserDetailAction(int userId) {

		Utility.showProgressDialog(this.instance, "加载中...", "加载中...");
		this.doGoUserDetail(String.valueOf(userId));
	}
	
	/**
	 * The dialog opened by goUserDetailAction is closed in onSuccess, after the reply is parsed
	 * and before the detail screen starts.
	 */
	private void doGoUserDetail(String userId) {
		
		Map<String, String> path = new HashMap<String, String>();
		path.put("userId", userId);
		path.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				User user = ApiData.getInstance().doGetUserDetailAction(response);
				Utility.closeProgressDialog();
				Intent intent = new Intent(RankActivity.this.instance, UserDetailActivity.class);
				intent.putExtra("userDetail", user);
				RankActivity.this.startActivity(intent);
			}
		}, path);
	}
	
}
