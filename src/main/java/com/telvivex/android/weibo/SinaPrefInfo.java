/*
 * Carries the Weibo uid and nick name that AccessTokenKeeper.readSinaInfo loads from preferences.
 */
package com.telvivex.android.weibo;

public class SinaPrefInfo {
	private String uid;
	private String nick_name;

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
}
