/*
 * Stores a login identity (uid, nickname, user name, avatar URL, access token and expiry) in one
 * named SharedPreferences file and reads it back. Every method reopens the same file by
 * PREFERENCES_NAME, so values written by any keep method are visible to readQQInfo and readUid.
 * Each writer saves with a synchronous commit(). Keys written by separate methods build up in the
 * file until clear removes them all.
 */
package com.telvivex.android.qq;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.json.JSONObject;

public class QQTokenKeeper {

	private static final String PREFERENCES_NAME = "com_QQ_sdk_android";

	/**
	 * Writes uid and nick_name in a single commit. The catch covers only the put calls, so commit
	 * still runs after it.
	 */
	public static void keepUidAndNick(Context context, String uid, String nick_name) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		try {
			editor.putString("uid", uid);
			editor.putString("nick_name", nick_name);
		} catch (Exception e) {
		}
		
		editor.commit();
	}

	/**
	 * First commits uid and nick through keepUidAndNick, then commits head_url on its own, so the
	 * three keys are saved in two steps.
	 */
	public static void keepUidAndNickImg(Context context, String uid, String nick_name, String head_url) {
		keepUidAndNick(context, uid, nick_name);
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		pref.edit().putString("head_url", head_url).commit();
	}

	/**
	 * Copies access_token, expires_in and openid into token, expiresTime and uid. If a JSON key is
	 * missing, its getter throws and the later puts are skipped, but commit still saves the
	 * earlier ones. For example, a missing expires_in leaves token saved while uid is not updated.
	 */
	public static void keepAccessToken(Context context, JSONObject values) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		try {
			editor.putString("token", values.getString("access_token"));
			editor.putLong("expiresTime", values.getLong("expires_in"));
			editor.putString("uid", values.getString("openid"));
		} catch (Exception e) {
		}

		editor.commit();
	}

	public static void keepUserNick(Context context, String nick_name) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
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
	
	/**
	 * Missing keys fall back to empty strings, and to 0 for expiresTime. A file that was never
	 * written therefore yields blank fields rather than nulls.
	 */
	public static QQPrefInfo readQQInfo(Context context) {
		QQPrefInfo info = new QQPrefInfo();
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		info.setNick_name(pref.getString("nick_name", ""));
		info.setExpiresTime(pref.getLong("expiresTime", 0));
		info.setToken(pref.getString("token", ""));
		info.setUid(pref.getString("uid", ""));
		info.setUser_name(pref.getString("user_name", ""));
		info.setHead_url(pref.getString("head_url", ""));
		return info;
	}

	/**
	 * Removes every key in the file, including those written by each keep method.
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Returns whichever uid was committed last, from keepUidAndNick or keepAccessToken, or an
	 * empty string if neither has run.
	 */
	public static String readUid(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		return pref.getString("uid", "");
	}
}
