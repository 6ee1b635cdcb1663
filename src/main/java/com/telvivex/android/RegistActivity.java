/*
 * Runs the registration screen: it reads a username, password and optional invitation code, checks
 * them locally, and sends them through ApiClient.doRegistAction. A successful reply is parsed into
 * a User, which is saved in both keepers and in the global Utility fields; the login flags are
 * set, three refresh broadcasts go out, and the screen closes. The isRead field, kept in step by
 * the first check box, decides whether the submit button sends anything at all. The second check
 * box only switches the password field between masked and visible input.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.util.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistActivity extends TelvivexBaseActivity {
	/**
	 * Set in onCreate; the click handlers and the network callback use it for toasts, the progress
	 * dialog and finish(). Because it is static, it points at the most recently created screen.
	 */
	private static RegistActivity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private EditText userNameText;
	private EditText passwordText;
	private EditText invText;
	private Button loginBtn;
	private TextView protocolTextView;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private LinearLayout hasCodeLay;
	private LinearLayout codeLay;
	/**
	 * Starts at 1, so submit works until the agreement box is unchecked; only checkBox1's listener
	 * changes it, to 1 or 0.
	 */
	private int isRead = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_regist);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView title = (TextView) navBar.findViewById(R.id.home_tag_title);
		title.setText(R.string.regist);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only isRead == 1 sends the request; otherwise a toast asks the user to confirm
				// they have read the agreement, and nothing is sent.
				if (isRead == 1) {
					doGetDataTask();
				} else {
					Utility.showToast(instance, "请确认您已经阅读使用协议!");
				}

			}
		});

		userNameText = (EditText) findViewById(R.id.userName);
		passwordText = (EditText) findViewById(R.id.password);
		invText = (EditText) findViewById(R.id.inv_code);
		protocolTextView = (TextView) findViewById(R.id.protocol);
		protocolTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, ProtocolActivity.class);
				startActivity(intent);
			}
		});
		checkBox1 = (CheckBox) findViewById(R.id.check_btn0);
		checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					RegistActivity.this.isRead = 1;

				} else {
					RegistActivity.this.isRead = 0;
				}

			}

		});
		checkBox2 = (CheckBox) findViewById(R.id.check_btn);
		checkBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					// Same text class in both branches; only the password variation changes, which
					// shows or masks the characters.
					passwordText
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

			}

		});

		hasCodeLay = (LinearLayout) findViewById(R.id.has_code_lay);
		// The listener reads codeLay at click time, after onCreate has assigned it below, so the
		// order of these lines is safe.
		hasCodeLay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hasCodeLay.setVisibility(View.GONE);
				codeLay.setVisibility(View.VISIBLE);

			}
		});
		codeLay = (LinearLayout) findViewById(R.id.code_lay);
	}

	// 判断是否以字母开头
	private boolean isBeginWithL(String account) {
		// matches() must cover the whole string: one ASCII letter, then one or more word
		// characters (letters, digits, underscore). "a1b2" passes, "1abc" fails on its first
		// character, "ab-c" fails on the hyphen.
		String strPattern = "^[a-zA-Z]\\w+";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(account);
		return m.matches();
	}

	private void doGetDataTask() {
		String account = userNameText.getText().toString().trim();
		String password = passwordText.getText().toString().trim();
		// Checks run in this order and stop at the first failure: username length, password
		// length, then leading letter. For example "abc" gets the length toast even though it
		// starts with a letter.
		if (account.length() < 4) {
			Utility.showToast(instance, "用户名至少4位!");
		} else if (password.length() < 6) {
			Utility.showToast(instance, "密码至少6位!");
		} else if (!isBeginWithL(account)) {
			Utility.showToast(instance, "用户名须以字母开头!");
		} else {
			// Stays empty when the field returns no text, so an empty code is sent rather than
			// null.
			String invCode = "";
			if (invText.getText() != null) {
				invCode = invText.getText().toString().trim();
			}

			// The dialog opens before the request, and onSuccess closes it first of all.
			Utility.showProgressDialog(instance, "注册中...", "注册中...");
			ApiClient.getInstance().doRegistAction(new ApiHandler() {
				@Override
				public void onSuccess(String responseBody) {
					Utility.closeProgressDialog();
					User user = ApiData.getInstance().doParseUser(responseBody);

					// A return code of 0 means success; any other code shows the server's message
					// and leaves the form open for another try.
					if (user.getReturnCode() == 0) {
						user.setUserKind(UserKindEnum.xiuchang.getKindStr());
						// Username and password are read again from the fields when the reply
						// arrives, not taken from the values sent.
						user.setUsername(userNameText.getText().toString()
								.trim());
						user.setPassword(passwordText.getText().toString());
						// The user is stored in the single-user keeper, added to the user list and
						// made the global current user before the flags below are set.
						TelvivexUserKeeper.keepUserInfo(instance, user);
						UserListKeeper.addUser(instance, user);
						Utility.user = user;
						Utility.showToast(instance, "注册成功!");
						Utility.IS_LOGIN = true;
						Utility.IS_NEED_REFRESH_MENU = true;
						Utility.IS_LOGIN_IN_ROOM = true;
						// A failure while broadcasting is only logged; the screen still finishes
						// below.
						try {
							Intent intent = new Intent(
									"com.telvivex.refreshUserInfo");
							instance.sendBroadcast(intent);
							
							Intent intent3 = new Intent(
									"com.telvivex.attchange");
							instance.sendBroadcast(intent3);
							
							Intent intent2 = new Intent(
									"com.telvivex.user.PACKAGECHANGE");
							instance.sendBroadcast(intent2);
						} catch (Exception e) {
							Log.e("com.telvivex.USER_INFO_CHANGE", "error");
						}
						
						instance.finish();
					} else {
						Utility.showToast(instance, user.getMessage());
					}
				}
			}, account, password, invCode);

		}

	}

}
