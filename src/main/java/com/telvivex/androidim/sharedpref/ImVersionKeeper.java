/*
 * Stores the group list version as a long under one key in a private preferences file; a read
 * before any write returns 0.
 */
package com.telvivex.androidim.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

public class ImVersionKeeper {

	private static final String PREFERENCES_NAME = "ImVersion";

	/**
	 * 获得本地群列表版本
	 */
	public static long readImListVersion(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return pref.getLong("im_list_version", 0L);
	}

	/**
	 * 记录本地群列表版本
	 */
	public static void setImListVersion(Context context, long version) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("im_list_version", version);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}
}
