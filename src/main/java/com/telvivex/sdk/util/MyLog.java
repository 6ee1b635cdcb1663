/*
 * Passes tag and message straight to android.util.Log.d.
 */
package com.telvivex.sdk.util;

import android.util.Log;

public class MyLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
