/*
 * Holds one comment on a share, built empty or from a JSON object, optionally carrying the
 * commenting user as a nested UserBo.
 */
package com.telvivex.sdk.bo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享评论.
 */
public class CommentBo implements Serializable {

	private static final long serialVersionUID = 4467805861757916156L;
	private int id;
	private int userId;
	private String content;
	private long createTime;
	private UserBo user;

	public CommentBo() {
	}

	/**
	 * Missing numeric keys read as 0 through optInt and optLong, and a missing "content" key gives
	 * null because of the explicit null fallback.
	 */
	public CommentBo(JSONObject obj) {
		id = obj.optInt("id");
		userId = obj.optInt("userId");
		content = obj.optString("content", null);
		createTime = obj.optLong("createTime");
		// The user stays null unless the JSON holds an object under "user", so callers of getUser
		// must allow for null.
		if (obj.optJSONObject("user") != null)
			user = new UserBo(obj.optJSONObject("user"));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
