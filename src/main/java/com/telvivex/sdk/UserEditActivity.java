/*
 * Lets the signed-in user change their nickname. onCreate fills the field from the shared
 * Utility.user, and the save button sends userId and the trimmed nickname through ApiClient. A
 * return code of 0 updates Utility.user, saves it with TelvivexUserKeeper, raises the menu refresh
 * flag and broadcasts com.telvivex.refreshUserInfo before closing the page. Any other code shows
 * the server message and keeps the page open.
 */
package com.telvivex.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑个人资料
 */
public class UserEditActivity extends TelvivexBaseActivity {
	/**
	 * Held so the anonymous API callback can show toasts, save the user and finish against this
	 * activity.
	 */
	private UserEditActivity instance;
	private EditText nickText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_user_edit);
		LinearLayout navBar = (LinearLayout) findViewById(R.id.nav_bar);
		((TextView) navBar.findViewById(R.id.home_tag_title)).setText(R.string.user_edit);
		navBar.findViewById(R.id.nav_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightBtn = (TextView) navBar.findViewById(R.id.nav_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpdateAction();
			}
		});
		nickText = (EditText) findViewById(R.id.nick_name);
		nickText.setText(Utility.user.getNickname());
	}

	private void doUpdateAction() {
		// Trimmed before sending, so " abc " is saved as "abc"; an empty result is sent unchanged,
		// since nothing checks it here.
		final String nick = nickText.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("nickname", nick);
		ApiClient.getInstance().doUpdateUserPost(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(response);
				if (rm.getReturnCode() == 0) {
					// The in-memory user is updated before keepUserInfo so that the saved copy
					// carries the new nickname.
					Utility.user.setNickname(nick);
					TelvivexUserKeeper.keepUserInfo(instance, Utility.user);
					Utility.IS_NEED_REFRESH_MENU = true;
					instance.sendBroadcast(new Intent("com.telvivex.refreshUserInfo"));
					Utility.showToast(instance, "资料修改成功!");
					instance.finish();
				} else {
					Utility.showToast(instance, rm.getMessage());
				}
			}
		}, params);
	}
}
