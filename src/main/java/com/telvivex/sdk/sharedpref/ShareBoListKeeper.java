/*
 * Keeps a list of recently viewed ShareBo objects as Gson JSON in private SharedPreferences.
 * addShareBo reads the list, drops every entry with the same id, puts the new entry first, and
 * trims the list to MAX_SIZE before saving it.
 */
package com.telvivex.sdk.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvivex.sdk.bo.ShareBo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近看过的分享(最新的在前, 最多10条)
 */
public class ShareBoListKeeper {

	private static final String PREFERENCES_NAME = "ShareBoList";
	private static final int MAX_SIZE = 10;

	public static void addShareBo(Context context, ShareBo shareBo) {
		List<ShareBo> list = getShareBoList(context);
		for (int i = list.size() - 1; i >= 0; i--) {
			// Ids are compared by their string forms, so ids with equal values match.
			if (String.valueOf(list.get(i).getId()).equals(String.valueOf(shareBo.getId()))) {
				list.remove(i);
			}
		}
		list.add(0, shareBo);
		if (list.size() > MAX_SIZE) {
			// For example, with 10 entries saved and a new id added, the list grows to 11 and the
			// oldest entry, at index 10, is cut off.
			list = list.subList(0, MAX_SIZE);
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("shareBoList", new Gson().toJson(list));
		editor.commit();
	}

	public static List<ShareBo> getShareBoList(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Missing or unreadable JSON produces a new empty list instead of an error.
		try {
			List<ShareBo> list = new Gson().fromJson(pref.getString("shareBoList", "[]"),
					new TypeToken<List<ShareBo>>() {
					}.getType());
			if (list != null) {
				return list;
			}
		} catch (Exception e) {

		}
		return new ArrayList<ShareBo>();
	}
}
