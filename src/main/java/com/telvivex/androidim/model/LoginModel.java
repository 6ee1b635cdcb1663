/*
 * Write-only login payload added to the base fields. It holds the user's display data (nickname,
 * picture URL and three level values), the session token, the device token, the client kind, an
 * int version and a separate long localVersion, all set one by one before serialization.
 */
package com.telvivex.androidim.model;

/**
 * 登录IM服务器.
 */
public class LoginModel extends BaseModel {
	private String nickName;
	private String picUrl;
	private String token;
	private int version;
	private int clientKind;
	private String deviceToken;
	private int vipLevel;
	private int hostLevel;
	private int richLevel;
	private long localVersion;

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setClientKind(int clientKind) {
		this.clientKind = clientKind;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setHostLevel(int hostLevel) {
		this.hostLevel = hostLevel;
	}

	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}

	public void setLocalVersion(long localVersion) {
		this.localVersion = localVersion;
	}

}
