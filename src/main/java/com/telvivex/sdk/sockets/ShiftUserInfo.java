/*
 * A room transfer notice; nDstRoomID is 0 when its key is absent.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 房间转移.
 */
public class ShiftUserInfo {

	public int nDstRoomID; // 目标房间

	public ShiftUserInfo() {
	}

	public ShiftUserInfo(JSONObject jo) {
		nDstRoomID = jo.optInt("nDstRoomID");
	}
}
