/*
 * Stored membership row linking a user to a group, with a display name, picture URL and member
 * level, built either empty for the ORM or from JSON.
 */
package com.telvivex.androidim.sqllite;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 群成员, level 1 为群主
 */
public class GroupUsers extends DataSupport {

	private int groupId;
	private int userId;
	private String nickName;
	private String picUrl;
	private int level;

	public GroupUsers() {
	}

	/**
	 * optInt and optString turn missing keys into 0 and an empty string, so a member whose level
	 * key is missing parses as level 0, not as the owner.
	 */
	public GroupUsers(JSONObject json) {
		groupId = json.optInt("groupId");
		userId = json.optInt("userId");
		nickName = json.optString("nickName");
		picUrl = json.optString("picUrl");
		level = json.optInt("level");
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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
