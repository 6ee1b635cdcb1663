/*
 * Saves and reads Weibo account fields in the shared preferences file com_weibo_sdk_android.
 * keepUserInfo and keepUserName write with commit, which blocks until the data is stored.
 * readSinaInfo returns uid and nick name, each "" when never saved, and does not read user_name
 * back.
 */
package com.telvivex.android.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepUserInfo(Context context, String nick_name, String uid) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.putString("uid", uid);
		editor.putString("nick_name", nick_name);
		editor.commit();
	}

	public static void keepUserName(Context context, String user_name) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.putString("user_name", user_name);
		editor.commit();
	}

	public static SinaPrefInfo readSinaInfo(Context context) {
		SinaPrefInfo info = new SinaPrefInfo();
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		info.setNick_name(pref.getString("nick_name", ""));
		info.setUid(pref.getString("uid", ""));
		return info;
	}
}
