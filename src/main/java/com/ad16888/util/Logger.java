/*
 * Wraps android.util.Log under one fixed tag and sends stat payloads. report takes the payload's
 * statid and passes it through Security.decode to get the request target. It then encodes the
 * whole JSON text with Security.encode and hands a SecurityADNetRequest to the shared ADNetClient.
 * Both of that request's callbacks ignore their result.
 */
package com.ad16888.util;

import android.util.Log;

import com.ad16888.net.ADNetClient;
import com.ad16888.net.ADNetRequest;
import com.ad16888.net.ADNetResponse;
import com.ad16888.net.Security;
import com.ad16888.net.SecurityADNetRequest;

public class Logger {

	public static String tag = "demo_ad_stat";

	public static void d(String message) {
		Log.d(tag, message);
	}

	public static void i(String message) {
		Log.i(tag, message);
	}

	public static void w(String message) {
		Log.w(tag, message);
	}

	public static void e(String message) {
		Log.e(tag, message);
	}

	public static void e(String message, Throwable e) {
		if (e == null) {
			Log.e(tag, message);
		} else {
			Log.e(tag, message, e);
		}
	}

	public static void w(String message, Throwable e) {
		if (e == null) {
			Log.w(tag, message);
		} else {
			Log.w(tag, message, e);
		}
	}
	
	public static void report(StatisticsData data){
		try {
			ADNetClient.getInstance().excute(
				new SecurityADNetRequest(Security.decode(data.getString("statid")),Security.encode(data.toString()),new SecurityADNetRequest.CallBack() {
					@Override
					public void onResponse(ADNetRequest request, ADNetResponse response) {
					}
					@Override
					public void onErr(Exception e) {
					}
				})
			);
		} catch (Throwable e) {
			// Any failure while building or submitting the request is only logged, so report never
			// throws.
			e(tag, e);
		}
	}
}
