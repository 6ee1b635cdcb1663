/*
 * An unban notice read from JSON: the acting manager's id and the user's id. Each id is 0 when its
 * key is absent.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 解除禁言.
 */
public class AllowSpeakInfo {

	public int m_nMngerId;
	public int m_nUserId;

	public AllowSpeakInfo() {
	}

	public AllowSpeakInfo(JSONObject jo) {
		m_nMngerId = jo.optInt("m_nMngerId");
		m_nUserId = jo.optInt("m_nUserId");
	}
}
