/*
 * Shared fields for IM messages, either built empty for sending or filled from a received
 * JSONObject.
 */
package com.telvivex.androidim.model;

import org.json.JSONObject;

/**
 * IM消息，以gson按字段名转为一行JSON.
 */
public class BaseModel {
	private Integer code; // 服务器返回码
	private Integer cmd; // CmdEnum
	private int groupId;
	private int userId;

	public BaseModel() {
	}

	/**
	 * code and cmd stay null when their key is absent, so callers can tell a missing value from 0;
	 * groupId and userId fall back to 0.
	 */
	public BaseModel(JSONObject obj) {
		if (obj.has("code"))
			code = obj.optInt("code");
		if (obj.has("cmd"))
			cmd = obj.optInt("cmd");
		groupId = obj.optInt("groupId");
		userId = obj.optInt("userId");
	}

	public Integer getCode() {
		return code;
	}

	public Integer getCmd() {
		return cmd;
	}

	public void setCmd(Integer cmd) {
		this.cmd = cmd;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
