/*
 * A horn or flip-screen message read from JSON, with two HTML renderings for the chat view.
 */
package com.telvivex.sdk.sockets;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 收到的喇叭、飞屏消息（wCmd 0：本房间喇叭）.
 */
public class RecvHornInfo {

	public int wCmd;
	public int m_nUserId;
	public String m_strUserName = "";
	public String m_strContent = "";

	public RecvHornInfo() {
	}

	public RecvHornInfo(JSONObject jo) {
		wCmd = jo.optInt("wCmd");
		m_nUserId = jo.optInt("m_nUserId");
		m_strUserName = jo.optString("m_strUserName");
		m_strContent = jo.optString("m_strContent");
	}

	public String getWebMess() {
		// Empty content returns an empty string. Otherwise both the name and the content are
		// HTML-escaped, and the name is a link that carries the user id.
		if (TextUtils.isEmpty(m_strContent))
			return "";
		return "<a class=\"person\" android_user_id=\"" + m_nUserId + "\">" + TextUtils.htmlEncode(m_strUserName) + "</a>："
				+ TextUtils.htmlEncode(m_strContent);
	}

	public String getWebFlipMess() {
		// Unlike getWebMess, this adds no link, and empty content still produces the escaped name
		// followed by a colon.
		return TextUtils.htmlEncode(m_strUserName) + "：" + TextUtils.htmlEncode(m_strContent);
	}
}
