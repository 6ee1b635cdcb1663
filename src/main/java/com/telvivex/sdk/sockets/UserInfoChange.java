/*
 * Carries a user id with two level numbers read from same-named JSON keys. A missing key gives 0.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 用户等级变化.
 */
public class UserInfoChange {

	public int m_nUserId;
	public int hostLevel;
	public int richLevel;

	public UserInfoChange() {
	}

	public UserInfoChange(JSONObject jo) {
		m_nUserId = jo.optInt("m_nUserId");
		hostLevel = jo.optInt("hostLevel");
		richLevel = jo.optInt("richLevel");
	}
}
