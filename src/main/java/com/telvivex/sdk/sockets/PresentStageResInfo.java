/*
 * Holds one gift-sending result read from JSON and renders it as HTML for the chat web view.
 * personHtml builds a user link: 您 for the id that matches Utility.user, 神秘人 for a hidden user,
 * and the HTML-escaped name otherwise. giftHtml adds the gift image, the gift name, the real count
 * and the unit. The two message methods combine these pieces, one for a gift to a single user and
 * one for a room gift.
 */
package com.telvivex.sdk.sockets;

import android.text.TextUtils;

import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.util.Utility;

import org.json.JSONObject;

/**
 * 送礼结果.
 */
public class PresentStageResInfo {

	public int m_nUserID; // 送礼人
	public String m_strSndUserName = "";
	public int m_btSendUserHideFlag;
	public int m_nDestUserID; // 收礼人
	public String m_strRcvUserName = "";
	public int m_btRecvUserHideFlag;
	public int m_nStageID; // 礼物ID
	public int m_nStageNumb; // 赠送个数
	public int m_nRealStageNumb; // 实际个数
	public int m_nRealDotMoney; // 收礼人获得点券

	public PresentStageResInfo() {
	}

	public PresentStageResInfo(JSONObject jo) {
		m_nUserID = jo.optInt("m_nUserID");
		m_strSndUserName = jo.optString("m_strSndUserName");
		m_btSendUserHideFlag = jo.optInt("m_btSendUserHideFlag");
		m_nDestUserID = jo.optInt("m_nDestUserID");
		m_strRcvUserName = jo.optString("m_strRcvUserName");
		m_btRecvUserHideFlag = jo.optInt("m_btRecvUserHideFlag");
		m_nStageID = jo.optInt("m_nStageID");
		m_nStageNumb = jo.optInt("m_nStageNumb");
		m_nRealStageNumb = jo.optInt("m_nRealStageNumb");
		m_nRealDotMoney = jo.optInt("m_nRealDotMoney");
	}

	private static String personHtml(int userId, String name, int hideFlag) {
		// The self check comes first, so a hidden sender still sees 您 for their own gift.
		String show = userId == Utility.user.getUserid() ? "您" : hideFlag == 1 ? "神秘人" : TextUtils.htmlEncode(name);
		return "<a class=\"person\" android_user_id=\"" + userId + "\">" + show + "</a>";
	}

	private String giftHtml(Gift gift) {
		// The count shown is m_nRealStageNumb, not the requested m_nStageNumb.
		return "<img class=\"imggift\" src=\"" + gift.getCachePath() + "\">" + gift.getStagename() + "，共" + m_nRealStageNumb
				+ gift.getUnit();
	}

	public String getWebViewMessage(Gift gift) {
		return personHtml(m_nUserID, m_strSndUserName, m_btSendUserHideFlag) + " 送给 "
				+ personHtml(m_nDestUserID, m_strRcvUserName, m_btRecvUserHideFlag) + " " + giftHtml(gift);
	}

	// 房间礼物：送给房间内所有人
	public String getWebViewMessageForRoomGift(boolean isLogin, Gift gift) {
		return personHtml(m_nUserID, m_strSndUserName, m_btSendUserHideFlag) + " 送给" + (isLogin ? "您和大家 " : "大家 ")
				+ giftHtml(gift);
	}

	public String getWinningWebViewMessage(WinTotalInfo winInfo, Gift gift) {
		// Delegates entirely to winInfo; none of this object's own fields are used.
		return winInfo.getWinningWebViewMessage(gift);
	}
}
