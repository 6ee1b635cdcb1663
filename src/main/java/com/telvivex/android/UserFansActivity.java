/*
 * Hooks for UserFansBaseActivity: opening search, and loading a tapped user's detail before
 * opening UserDetailActivity with it as the "userDetail" extra.
 */
package com.telvivex.android;

import android.content.Intent;

import com.telvivex.sdk.UserFansBaseActivity;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class UserFansActivity extends UserFansBaseActivity {

	public void goToSearchAction() {
		Intent intent = new Intent(instance, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void goUserDetailAction(int userId) {
		// The progress dialog shown here is closed in the detail request's callback once the reply
		// is parsed.
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		doGoUserDetail(String.valueOf(userId));
	}

	private void doGoUserDetail(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// Sends the viewer's own ID as myUserId along with the target user's ID.
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {

			@Override
			public void onSuccess(String content) {
				User user = ApiData.getInstance().doGetUserDetailAction(content);
				Utility.closeProgressDialog();
				Intent intent = new Intent(instance, UserDetailActivity.class);
				intent.putExtra("userDetail", user);
				startActivity(intent);
			}
		}, params);
	}
}
