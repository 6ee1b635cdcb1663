/*
 * Holds a server list string and two port numbers, filled from JSON keys named exactly like the
 * fields.
 */
package com.telvivex.sdk.sockets;

import org.json.JSONObject;

/**
 * 视频服务器转移.
 */
public class TSInfo {

	public String szTsList = ""; // ip:port,...;ip:port,...
	public int m_nTsPort;
	public int m_nTsPort_CNC;

	public TSInfo() {
	}

	/**
	 * Missing keys leave an empty string or 0.
	 */
	public TSInfo(JSONObject jo) {
		szTsList = jo.optString("szTsList");
		m_nTsPort = jo.optInt("m_nTsPort");
		m_nTsPort_CNC = jo.optInt("m_nTsPort_CNC");
	}
}
