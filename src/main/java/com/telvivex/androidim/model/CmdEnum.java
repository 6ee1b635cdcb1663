/*
 * Enumerates the command codes exchanged with the IM server. Each constant pairs the numeric cmd
 * sent on the wire with a description and a role value; the two-argument constructor sets role to
 * 0, and only APPLY_IN_IM_RE passes 1.
 */
package com.telvivex.androidim.model;

public enum CmdEnum {

	// im服务器
	CONNECT_MESS(0, "socket连接消息"),
	LOGIN_SERVER(1, "连接IM服务器"),
	LOGIN_IM(2, "登录IM房间"),
	CMD_CHAT(3, "聊天"),
	CREATE_IM(4, "创建房间"),
	APPLY_IN_IM(5, "申请加入粉丝群"),
	APPLY_IN_IM_RE(6, "管理员回复加入粉丝群消息", 1),
	USER_IM_LIST(7, "用户加入的群列表"),
	REC_IM_LIST(8, "推荐给用户的群列表"),
	SYSTEM_MESSAGE(9, "推送给管理员以上的未处理系统消息"),
	USER_LOGIN_IM(10, "用户进入粉丝群聊天室"),
	USER_QUIT_IM(11, "用户退出粉丝群消息"),
	USER_LIST_IM(12, "粉丝群用户列表"),
	USER_CHANGE_NICK(13, "用户修改群名片消息"),
	USER_UPLOAD_PIC(14, "上传头像消息"),
	ADMIN_T_USER(15, "管理员T人消息"),
	IM_LEVEL_INFO(16, "群配置信息"),
	IM_KEEP_ALIVE(17, "心跳消息"),
	USER_LOGOUT_CHAT(18, "用户退出粉丝群聊天室"),
	USER_REPORT_IM(19, "举报该粉丝群"),
	USER_JOIN_IM(20, "新用户加入粉丝群消息"),
	CMD_CHAT_LIST(21,"未读消息列表"),
	LOGOUT_IM(22,"退出IM房间"),
	;

	private final Integer cmd;
	private final String desc;
	private final Integer role;

	CmdEnum(Integer cmd, String desc) {
		this.cmd = cmd;
		this.desc = desc;
		this.role = 0;
 	}
	
	CmdEnum(Integer cmd, String desc, Integer role) {
		this.cmd = cmd;
		this.desc = desc;
		this.role = role;
}

	public String getDesc() {
		return desc;
	}

	/**
	 * This value is what ImServer writes into each outgoing model's cmd field.
	 */
	public Integer getCmd() {
		return cmd;
	}

	public Integer getRole() {
		return role;
	}
	
}
