/*
 * Copies one room user's record from JSON, one key per field with the field's own name. Through
 * optInt and optString, missing keys become 0 or an empty string, so a partial object still
 * builds.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 房间用户信息.
 */
public class UserInfo {

	public int m_nUserId;
	public String m_strUserName = "";
	public int m_nUserFlag; // 用户标志
	public int m_nUserExFlag; // 用户扩展标志
	public int m_nUserType;
	public int nMobileId; // 手机号ID（非0时代替用户ID显示）
	public int m_nUserLevel; // 富豪等级
	public int m_nStageStarId; // 周星标志
	public int m_nOtherFlag; // 月星标志
	public int m_nReserveFlag; // 活动标志

	public UserInfo() {
	}

	/**
	 * No key is required. An empty JSON object yields a user with id 0 and an empty name.
	 */
	public UserInfo(JSONObject jo) {
		m_nUserId = jo.optInt("m_nUserId");
		m_strUserName = jo.optString("m_strUserName");
		m_nUserFlag = jo.optInt("m_nUserFlag");
		m_nUserExFlag = jo.optInt("m_nUserExFlag");
		m_nUserType = jo.optInt("m_nUserType");
		nMobileId = jo.optInt("nMobileId");
		m_nUserLevel = jo.optInt("m_nUserLevel");
		m_nStageStarId = jo.optInt("m_nStageStarId");
		m_nOtherFlag = jo.optInt("m_nOtherFlag");
		m_nReserveFlag = jo.optInt("m_nReserveFlag");
	}
}
