/*
 * Plain holder for QQ account data. Uid, nick name and head URL can be set and read. Token, expiry
 * time and user name only have setters, so this class never hands them back.
 */
package com.telvivex.android.qq;

public class QQPrefInfo {
	private String uid;
	private String nick_name;
	private String token;
	private long expiresTime;
	private String user_name;
	private String head_url;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}
}
