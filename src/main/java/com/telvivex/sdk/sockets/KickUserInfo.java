/*
 * A kick or ban notice read from JSON. A missing id key becomes 0 instead of throwing an error.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 踢出房间、禁言.
 */
public class KickUserInfo {

	public int m_nMngerId; // 操作的管理员
	public int m_nKickedUserId; // 被操作的用户

	public KickUserInfo() {
	}

	public KickUserInfo(JSONObject jo) {
		m_nMngerId = jo.optInt("m_nMngerId");
		m_nKickedUserId = jo.optInt("m_nKickedUserId");
	}
}
