/*
 * Carries an error code and a lucky chest count parsed from JSON. A missing key gives 0.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 用户宝箱信息.
 */
public class UserBaoxiangInfoObj {

	public int dwErrorCode;
	public int nUserLuckyChestCount; // 用户宝箱数

	public UserBaoxiangInfoObj() {
	}

	public UserBaoxiangInfoObj(JSONObject jo) {
		dwErrorCode = jo.optInt("dwErrorCode");
		nUserLuckyChestCount = jo.optInt("nUserLuckyChestCount");
	}
}
