/*
 * Stores a single home page room list string in private SharedPreferences and reads it back
 * unchanged.
 */
package com.telvivex.sdk.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首页房间列表缓存
 */
public class HomeDataKeeper {

	private static final String PREFERENCES_NAME = "HomeData";

	public static void keepHomeData(Context context, String data) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("homeData", data);
		// commit blocks until the write is done. getHomeData returns an empty string if nothing
		// was ever stored.
		editor.commit();
	}

	public static String getHomeData(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return pref.getString("homeData", "");
	}
}
