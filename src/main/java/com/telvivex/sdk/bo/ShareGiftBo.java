/*
 * Holds a gift received on a share: gift id, count, time and an optional sender as a nested
 * UserBo, built empty or from JSON.
 */
package com.telvivex.sdk.bo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享收到的礼物.
 */
public class ShareGiftBo implements Serializable {

	private static final long serialVersionUID = 4467805861757916157L;
	private int id;
	private int giftId;
	private int num;
	private long createTime;
	private UserBo user;

	public ShareGiftBo() {
	}

	public ShareGiftBo(JSONObject obj) {
		id = obj.optInt("id");
		giftId = obj.optInt("giftId");
		// A missing "num" key reads as 0.
		num = obj.optInt("num");
		createTime = obj.optLong("createTime");
		// The user remains null when "user" is absent or is not a JSON object.
		if (obj.optJSONObject("user") != null)
			user = new UserBo(obj.optJSONObject("user"));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGiftId() {
		return giftId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public long getCreateTime() {
		return createTime;
	}

	public UserBo getUser() {
		return user;
	}

	public void setUser(UserBo user) {
		this.user = user;
	}

}
