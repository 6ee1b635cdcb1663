/*
 * A horn-sending result from JSON. A missing error code reads as 0, which counts as success.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 发送喇叭结果.
 */
public class SendHornResInfo {

	public int m_nErrorCode; // 0为成功
	public int m_nValue; // 花费

	public SendHornResInfo() {
	}

	public SendHornResInfo(JSONObject jo) {
		m_nErrorCode = jo.optInt("m_nErrorCode");
		m_nValue = jo.optInt("m_nValue");
	}
}
