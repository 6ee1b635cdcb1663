/*
 * Keeps the accounts used on this device as a JSON array in private SharedPreferences, newest
 * first. The public add and delete methods each load the whole list, remove every entry with the
 * user's id, and then rewrite the array; add also inserts the user at the front first. As a
 * result, each id appears at most once.
 */
package com.telvivex.sdk.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvivex.sdk.dal.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本机登录过的账号列表
 */
public class UserListKeeper {

	private static final String PREFERENCES_NAME = "UserList";

	/**
	 * 添加账号, 已有同一ID的账号时替换
	 */
	public static void addUser(Context context, User user) {
		List<User> users = getUserList(context);
		// Removing the id first means a re-added account moves to the front instead of appearing
		// twice.
		delUser(users, user.getUserid());
		users.add(0, user);
		keepUserList(context, users);
	}

	public static void delUser(Context context, User user) {
		List<User> users = getUserList(context);
		delUser(users, user.getUserid());
		keepUserList(context, users);
	}

	private static void delUser(List<User> users, int userId) {
		// Walking the list backwards keeps the remaining indexes valid while entries are removed,
		// so every matching entry is removed.
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).getUserid() == userId) {
				users.remove(i);
			}
		}
	}

	public static List<User> getUserList(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		List<User> users = new ArrayList<User>();
		try {
			// If the stored array is corrupt, reading stops at the failure and the users parsed so
			// far are returned. An entry without userId also ends the loop at that point.
			JSONArray array = new JSONArray(pref.getString("users", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				User user = new User(0);
				user.setUserid(json.getInt("userId"));
				// Fields that are absent get defaults: kind becomes 51 and the other fields become
				// empty strings.
				user.setUserKind(json.optString("kind", "51"));
				user.setUsername(json.optString("username", ""));
				user.setPassword(json.optString("password", ""));
				user.setNickname(json.optString("nickname", ""));
				user.setAvarter(json.optString("avarter", ""));
				users.add(user);
			}
		} catch (Exception e) {

		}
		return users;
	}

	private static void keepUserList(Context context, List<User> users) {
		JSONArray array = new JSONArray();
		// If a put fails, conversion stops there. The users converted before the failure are still
		// written.
		try {
			for (User user : users) {
				JSONObject json = new JSONObject();
				json.put("userId", user.getUserid());
				json.put("kind", user.getUserKind());
				json.put("username", user.getUsername());
				json.put("password", user.getPassword());
				json.put("nickname", user.getNickname());
				json.put("avarter", user.getAvarter());
				array.put(json);
			}
		} catch (Exception e) {

		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("users", array.toString());
		editor.commit();
	}
}
