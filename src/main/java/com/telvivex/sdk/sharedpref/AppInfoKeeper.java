/*
 * Persists app-wide counters, on/off settings, a last-prompt timestamp and a welcome image string
 * in the private "AppInfo" SharedPreferences file. Each value sits behind a static get/set pair
 * that reopens the file on every call. Getters return a fixed default when a key has never been
 * written. Setters write one key and commit synchronously, so a read right after a set sees the
 * new value. The keys are independent of one another, and clear() wipes all of them together,
 * after which every getter falls back to its default again.
 */
package com.telvivex.sdk.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class AppInfoKeeper {

	/**
	 * Name of the private preferences file that every method here shares; changing it leaves
	 * values already stored under the old name unreachable.
	 */
	private static final String PREFERENCES_NAME = "AppInfo";

	/**
	 * 获得登录次数
	 * 
	 */
	public static int getAppLoginNum(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// A missing key yields 0, so a fresh install reports zero logins.
		int count = pref.getInt("login_count", 0);
		return count;
	}

	/**
	 * 记录登录次数
	 * 
	 */
	public static void setAppLoginNum(Context context, int num) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("login_count", num);
		// commit() writes to disk synchronously on the caller's thread and returns a success
		// boolean, which is not checked here.
		editor.commit();
	}

	/**
	 * 获得是否是第一次进入
	 * 
	 */
	public static int getAppStartNum(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Despite the key name, this is an int read the same way as the counters, 0 when never
		// set.
		int count = pref.getInt("is_first", 0);
		return count;
	}

	/**
	 * 记录是否是第一次进入
	 * 
	 */
	public static void setAppStartNum(Context context, int num) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("is_first", num);
		editor.commit();
	}

	/**
	 * 获得房间进入次数
	 * 
	 */
	public static int getAppRoomInNum(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		int count = pref.getInt("room_count", 0);
		return count;
	}

	/**
	 * 记录房间进入次数
	 * 
	 */
	public static void setAppRoomInNum(Context context, int num) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("room_count", num);
		editor.commit();
	}

	/**
	 * 获得分享次数
	 * 
	 */
	public static int getAppShareNum(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		int count = pref.getInt("share_count", 0);
		return count;
	}

	/**
	 * 记录分享
	 * 
	 */
	public static void setAppShareNum(Context context, int num) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("share_count", num);
		editor.commit();
	}

	/**
	 * 获得视频次数
	 * 
	 */
	public static int getAppVideoNum(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		int count = pref.getInt("video_count", 0);
		return count;
	}

	/**
	 * 记录视频次数
	 * 
	 */
	public static void setAppVideoNum(Context context, int num) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("video_count", num);
		editor.commit();
	}

	/**
	 * Removes every key in the "AppInfo" file, including the last-prompt time and the welcome
	 * image, not only the counters. Afterwards the count getters return 0 and the three setting
	 * getters return 1.
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 获得视频播放
	 * 
	 */
	public static int getAppVedio(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Defaults to 1, unlike the counters, so an unset setting reads as 1 rather than 0.
		int count = pref.getInt("app_vedio", 1);
		return count;
	}

	/**
	 * 记录视频是否播放
	 * 
	 */
	public static void setAppVedio(Context context, int num) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("app_vedio", num);
		editor.commit();
	}

	/**
	 * 获得音频设置
	 * 
	 */
	public static int getAppAudio(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		int count = pref.getInt("app_audio", 1);
		return count;
	}

	/**
	 * 记录音频设置
	 * 
	 */
	public static void setAppAudio(Context context, int num) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("app_audio", num);
		editor.commit();
	}

	/**
	 * 获得wifi是否播放视频
	 * 
	 */
	public static int getAppWifiVedio(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Also defaults to 1 when never written.
		int count = pref.getInt("app_wifi_vedio", 1);
		return count;
	}

	/**
	 * 记录wifi是否播放视频
	 * 
	 */
	public static void setAppWifiVedio(Context context, int num) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("app_wifi_vedio", num);
		editor.commit();
	}

	/**
	 * 检查距上次提示是否已超过一天
	 * 
	 */
	public static Boolean shouldShowAtttips(Context context) {

		// Compares wall-clock milliseconds with the time stored by setAppAttInfo. When nothing is
		// stored, lastTime is 0, so the difference is the whole current epoch time and the result
		// is true.
		Date _now = new Date();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		long lastTime = pref.getLong("app_att_tips", 0);
		// 24 * 3600 * 1000 = 86,400,000 ms (one day); it fits in an int and is widened to long for
		// the comparison. Example: stored 1,000,000 and now 87,400,001 gives 86,400,001, so true;
		// exactly one day gives false because the test is strict. A clock set backwards gives a
		// negative difference and false.
		if (_now.getTime() - lastTime > 24 * 3600 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 记录提示时间
	 * 
	 */
	public static void setAppAttInfo(Context context) {

		Date _now = new Date();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Storing the current time makes shouldShowAtttips return false for the next 24 hours.
		editor.putLong("app_att_tips", _now.getTime());
		editor.commit();
	}
	
	
	/**
	 * 获得欢迎页图片
	 */
	public static String getWelcomeImage(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		String welcomeImgage = pref.getString("welcomeImgage", "");
		return welcomeImgage;
	}

	public static void setWelcomeImage(Context context, String welcomeImgage) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("welcomeImgage", welcomeImgage);
		editor.commit();
	}
	

}
