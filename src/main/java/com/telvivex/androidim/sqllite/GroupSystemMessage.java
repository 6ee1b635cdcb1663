/*
 * Stored system message about a join request to a group. It holds its own id, the group, the
 * applicant's id and nickname, the request text and the handling state, filled from JSON or set
 * field by field.
 */
package com.telvivex.androidim.sqllite;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 系统消息: 用户申请加入我的粉丝群; opKind 0 未处理, 1 同意, 2 拒绝
 */
public class GroupSystemMessage extends DataSupport {

	private long sysId;
	private int groupId;
	private int userId;
	private String nickName;
	private String content;
	private int opKind;

	public GroupSystemMessage() {
	}

	/**
	 * Missing keys give 0 for numbers and an empty string for nickName and content; sysId is read
	 * as a long so large ids are kept whole.
	 */
	public GroupSystemMessage(JSONObject json) {
		sysId = json.optLong("sysId");
		groupId = json.optInt("groupId");
		userId = json.optInt("userId");
		nickName = json.optString("nickName");
		content = json.optString("content");
		opKind = json.optInt("opKind");
	}

	public long getSysId() {
		return sysId;
	}

	public void setSysId(long sysId) {
		this.sysId = sysId;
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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getOpKind() {
		return opKind;
	}

	public void setOpKind(int opKind) {
		this.opKind = opKind;
	}
}
