/*
 * Saves one auto-login account (id, kind, username and nickname) to private SharedPreferences. It
 * also keeps an isActive flag; once that flag is written as 1, isActive returns true.
 */
package com.telvivex.sdk.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvivex.sdk.dal.User;

/**
 * 设备号(clientId)自动登录账号KEEPER
 */
public class ClientUserKeeper {

	private static final String PREFERENCES_NAME = "ClientUserInfo";

	/**
	 * 保存自动登录的账号
	 */
	public static void keepUserInfo(Context context, User user) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Each call overwrites the single stored account rather than adding another.
		editor.putInt("userId", user.getUserid());
		editor.putString("kind", user.getUserKind());
		editor.putString("username", user.getUsername());
		editor.putString("nickname", user.getNickname());
		editor.commit();
	}

	/**
	 * 标记该账号已退出或已设置密码, 此后不再自动登录
	 */
	public static void setActive(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Nothing in this class sets the flag back to 0, so isActive stays true after this call.
		editor.putInt("isActive", 1);
		editor.commit();
	}

	public static boolean isActive(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// A flag that was never written reads as 0, so isActive is false by default.
		return pref.getInt("isActive", 0) == 1;
	}
}
