/*
 * Holds the user summary nested in shares, comments and share gifts, parsed from JSON with three
 * level values. Every field except userLevel has a setter.
 */
package com.telvivex.sdk.bo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享、评论、礼物中的用户.
 */
public class UserBo implements Serializable {

	private static final long serialVersionUID = 4467805861757916155L;
	/**
	 * Read from the "userId" key, the same key CommentBo and ShareBo use for their own userId
	 * field.
	 */
	private int userId;
	private String nickName;
	private String picUrl;
	private int hostLevel;
	private int richLevel;
	private int userLevel;

	public UserBo() {
	}

	/**
	 * Missing keys give 0 for the id and the levels, and null for the nickname and picture, so
	 * callers must allow for a null nickName.
	 */
	public UserBo(JSONObject obj) {
		userId = obj.optInt("userId");
		nickName = obj.optString("nickName", null);
		picUrl = obj.optString("picUrl", null);
		hostLevel = obj.optInt("hostLevel");
		richLevel = obj.optInt("richLevel");
		userLevel = obj.optInt("userLevel");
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

	public int getHostLevel() {
		return hostLevel;
	}

	public void setHostLevel(int hostLevel) {
		this.hostLevel = hostLevel;
	}

	public int getRichLevel() {
		return richLevel;
	}

	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}

	public int getUserLevel() {
		return userLevel;
	}

}
