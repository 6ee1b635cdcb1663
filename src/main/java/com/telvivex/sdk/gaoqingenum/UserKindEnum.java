/*
 * Enumerates user account kinds, each pairing a numeric id, a short string key and a description;
 * getCurrentParter always returns the first constant.
 */
package com.telvivex.sdk.gaoqingenum;

public enum UserKindEnum {
	xiuchang(1, "51", "秀场自己的注册用户"),
	sinaWeibo(2, "sina", "新浪微博用户"),
	qqSns(3, "qq", "QQ用户"),
	ksVedio(4, "ks", "快手看片用户"),
	clientId(5, "clientid", "自动注册用户"),
	weChat(6, "wechat", "微信用户");
	

	private final int kindId;
	private final String kindStr;
	private final String des;



	private UserKindEnum(int code, String msg, String desc) {
		kindId = code;
		kindStr = msg;
		des = desc;
	}
	


	/**
	 * Always returns xiuchang; no argument or state changes the result.
	 */
	public static UserKindEnum getCurrentParter() {
		UserKindEnum user = xiuchang;

		return user;
	}



	public int getKindId() {
		return kindId;
	}



	public String getKindStr() {
		return kindStr;
	}



	public String getDes() {
		return des;
	}

	

}
