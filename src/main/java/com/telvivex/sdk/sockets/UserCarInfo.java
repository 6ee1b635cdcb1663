/*
 * Carries a user's car id, car type and car name, read from same-named JSON keys. A missing key
 * gives 0 or an empty string.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 用户座驾进场.
 */
public class UserCarInfo {

	public int nUserId;
	public int nCarTypeId; // 汽车图片标识符
	public String szCarName = "";

	public UserCarInfo() {
	}

	public UserCarInfo(JSONObject jo) {
		nUserId = jo.optInt("nUserId");
		nCarTypeId = jo.optInt("nCarTypeId");
		szCarName = jo.optString("szCarName");
	}
}
