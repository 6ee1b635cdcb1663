/*
 * Holds one chat message's type, sender, receiver and room ids, and turns the raw message text
 * into two display strings: an HTML heading that names sender and receiver, and the message body.
 * The Set* methods must fill the sender and receiver ids before ProcessData (public or addressed)
 * or ProcessDataP (whisper) runs. Both methods compare those ids with Utility.user and look other
 * users up in SocketsServer's user list. Init() resets every field so an instance can be reused.
 */
package com.telvivex.sdk.sockets;

import android.text.TextUtils;

import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;

public class ChatInfo {

	public int m_nMsgType; // 消息类型
	public int m_nSendChatUserId; // 设置发送聊天消息用户的ID
	public int m_nRecvChatUserId; // 设置接收聊天消息用户的ID
	public int m_nRoomId;
	public String m_strChatContent = "";
	/**
	 * Body text following the "说：" marker, kept separate from the HTML heading stored in
	 * m_strChatContent.
	 */
	public String m_strChatContent2 = "";

	public ChatInfo() {
		this.Init();
	}

	public void Init() {
		m_nMsgType = 0; // 消息类型
		m_nSendChatUserId = 0; // 设置发送聊天消息用户的ID
		m_nRecvChatUserId = 0; // 设置接收聊天消息用户的ID
		m_nRoomId = 0;
		m_strChatContent = "";
		m_strChatContent2 = "";
	}

	private String getPersonSelfHtml() {
		return "<a class=\"personself\" >您 </a>";
	}

	/**
	 * Escapes characters such as < and & so a user name shows as text inside the link rather than
	 * as markup. A null name stays null, and string concatenation then prints it as "null".
	 */
	private static String htmlName(String name) {
		return name == null ? null : TextUtils.htmlEncode(name);
	}

	public void ProcessData(String strMsg) {

		StringBuffer returnMess = new StringBuffer();
		SocketsServer socketThread = SocketsServer.getInstance();
		String msg;
		String name1;
		String name2;

		final String sign = "说：";
		// Splits only at the first "说：". For example, "A说：hi说：x" gives the body "hi说：x"; text
		// without the marker becomes the body whole.
		int _index = strMsg.indexOf(sign);
		if (_index > -1) {
			msg = strMsg.substring(_index + sign.length());
		} else
			msg = strMsg;

		if (m_nSendChatUserId == Utility.user.getUserid()) {
			name1 = getPersonSelfHtml(); // 自己
		} else {
			// The sender must be known to SocketsServer, because the result's m_nUserInfo is used
			// directly.
			UserInfoEx infoEx = socketThread.getUserInfoByid(m_nSendChatUserId);
			// 如果是神秘人且用户不能查看的情况
			if (RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1
					&& !UserHasAuth.canSeeHideman(infoEx.m_nUserInfo.m_nUserFlag,
							Utility.user.getRoomExFlag(), Utility.user.getRoomFlag(),
							Utility.user.getmUserid())) {
				// A hidden user whom the viewer may not see appears as 神秘人, but the real id is
				// still placed in android_user_id.
				name1 = "<a class=\"person\" android_user_id=\""
						+ m_nSendChatUserId + "\">神秘人</a>";
			} else {
				name1 = "<a class=\"person\" android_user_id=\""
						+ m_nSendChatUserId + "\">"
						+ htmlName(infoEx.m_nUserInfo.m_strUserName) + "</a>";
			}
		}

		returnMess.append(name1);

		// Receiver id 0 means a message to everyone, giving "name 说: ". Any other id gives "name 对
		// name2 说：".
		if (m_nRecvChatUserId == 0) {
			returnMess.append(" 说: ");

		} else {

			returnMess.append(" 对 ");

			if (m_nRecvChatUserId == Utility.user.getUserid()) {
				name2 = getPersonSelfHtml(); // 自己
			} else {
				name2 = "<a class=\"person\" android_user_id=\""
						+ m_nRecvChatUserId
						+ "\">"
						+ htmlName(socketThread
								.getUserInfoByid(m_nRecvChatUserId).m_nUserInfo.m_strUserName)
						+ "</a>";
			}
			returnMess.append(name2);

			returnMess.append(" 说：");
		}

		m_strChatContent = returnMess.toString();
		m_strChatContent2 = msg;
	}

	/**
	 * Whisper variant: the parsing and sender naming are the same as ProcessData, but a receiver
	 * is always named and the heading ends with 悄悄的说. Receiver 0 is not special-cased, so it is
	 * looked up like any user.
	 */
	public void ProcessDataP(String strMsg) {

		StringBuffer returnMess = new StringBuffer();
		SocketsServer socketThread = SocketsServer.getInstance();
		String msg;
		String name1;
		String name2;

		final String sign = "说：";
		int _index = strMsg.indexOf(sign);
		if (_index > -1) {
			msg = strMsg.substring(_index + sign.length());
		} else
			msg = strMsg;

		if (m_nSendChatUserId == Utility.user.getUserid()) {
			name1 = getPersonSelfHtml(); // 自己
		} else {
			UserInfoEx infoEx = socketThread.getUserInfoByid(m_nSendChatUserId);
			// 如果是神秘人且用户不能查看的情况
			if (RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1
					&& !UserHasAuth.canSeeHideman(
							infoEx.m_nUserInfo.m_nUserFlag, Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),
							Utility.user.getmUserid())) {
				name1 = "<a class=\"person\" android_user_id=\""
						+ m_nSendChatUserId + "\">神秘人</a>";
			} else {
				name1 = "<a class=\"person\" android_user_id=\""
						+ m_nSendChatUserId + "\">"
						+ htmlName(infoEx.m_nUserInfo.m_strUserName) + "</a>";
			}
		}

		returnMess.append(name1);

		returnMess.append(" 对 ");

		if (m_nRecvChatUserId == Utility.user.getUserid()) {
			name2 = getPersonSelfHtml(); // 自己
		} else {
			// The receiver's name is shown without the hidden-user check that is applied to the
			// sender.
			name2 = "<a class=\"person\" android_user_id=\""
					+ m_nRecvChatUserId
					+ "\">"
					+ htmlName(socketThread
							.getUserInfoByid(m_nRecvChatUserId).m_nUserInfo.m_strUserName)
					+ "</a>";
		}
		returnMess.append(name2);

		returnMess.append(" 悄悄的说：");

		m_strChatContent = returnMess.toString();
		m_strChatContent2 = msg;
	}

	public void SetMsgType(int nMsgType) {
		m_nMsgType = nMsgType;
	}

	public void SetSendChatUserId(int nUserId) {
		m_nSendChatUserId = nUserId;
	}

	public void SetRecvChatUserId(int nUserId) {
		m_nRecvChatUserId = nUserId;
	}

	public void SetRoomId(int nRoomId) {
		m_nRoomId = nRoomId;
	}

}
