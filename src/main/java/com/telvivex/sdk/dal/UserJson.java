/*
 * A serializable record of a promoted user, holding a numeric user id and a picture string read
 * from JSON.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推广用户信息.
 */
public class UserJson implements Serializable {

	private static final long serialVersionUID = 4467805861757916148L;
	private int userid;
	private String pic;

	public UserJson() {
	}

	public UserJson(JSONObject obj) {
		userid = obj.optInt("userid");
		// An absent pic key leaves pic null, not an empty string.
		pic = obj.optString("pic", null);
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getPic() {
		return pic;
	}

}
