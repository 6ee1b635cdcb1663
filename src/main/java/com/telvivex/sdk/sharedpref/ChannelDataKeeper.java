/*
 * Stores a single channel list string in private SharedPreferences and reads it back.
 * getChannelData returns an empty string when nothing has been saved.
 */
package com.telvivex.sdk.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 频道列表缓存
 */
public class ChannelDataKeeper {

	private static final String PREFERENCES_NAME = "ChannelData";

	public static void keepChannelData(Context context, String data) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("channelData", data);
		// commit writes synchronously, so the value is already on disk when this method returns.
		editor.commit();
	}

	public static String getChannelData(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return pref.getString("channelData", "");
	}
}
