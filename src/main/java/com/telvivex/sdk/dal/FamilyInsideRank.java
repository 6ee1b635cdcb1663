/*
 * Holds one row of a ranking inside a family: user id, name, picture and a long score, all of
 * which can be set afterwards.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 家族内排行.
 */
public class FamilyInsideRank implements Serializable {

	private static final long serialVersionUID = 4467805861757916152L;
	private int userId;
	private String nickName;
	private String picUrl;
	private long score;

	public FamilyInsideRank() {
	}

	public FamilyInsideRank(JSONObject obj) {
		userId = obj.optInt("userId");
		nickName = obj.optString("nickName", null);
		picUrl = obj.optString("picUrl", null);
		// The score is read as a long and is 0 when missing; the name and picture are null when
		// missing.
		score = obj.optLong("score");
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

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

}
