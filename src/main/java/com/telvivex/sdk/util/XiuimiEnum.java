/*
 * Fixed channel settings, each a user id, an app id and a channel name; getCurrentParter picks the
 * one in use.
 */
package com.telvivex.sdk.util;

public enum XiuimiEnum {

	xiumi1("32", "YOUR_APP_ID", "ExampleCochannel1"),
	xiumi2("33", "YOUR_APP_ID", "ExampleCochannel2"),
	xiumi3("34", "YOUR_APP_ID", "ExampleCochannel3"),
	xiumi4("35", "YOUR_APP_ID", "ExampleCochannel4"),
	xiumi5("36", "YOUR_APP_ID", "ExampleCochannel5"),
	xiumi6("37", "YOUR_APP_ID", "ExampleCochannel6"),
	xiumi7("38", "YOUR_APP_ID", "ExampleCochannel7"),
	xiumi8("39", "YOUR_APP_ID", "ExampleCochannel8"),
	xiumi9("40", "YOUR_APP_ID", "ExampleCochannel9"),
	xiumi10("41", "YOUR_APP_ID", "ExampleCochannel10");


	private final String userid;

	// 渠道appid
	private final String appid;

	// 渠道
	private final String channelid;

	/**
	 * Arguments map in order: kind to userid, parterId to appid, des to channelid.
	 */
	private XiuimiEnum(String kind, String parterId, String des) {
		this.userid = kind;
		this.appid = parterId;
		this.channelid = des;
	}
	
	// 当前使用的渠道
	public static XiuimiEnum getCurrentParter() {
	    // Always xiumi9, so getUserid gives "40" and getChannelid gives "ExampleCochannel9";
	    // returning another constant switches the channel.
	    return xiumi9;
	}

	public String getAppid() {
		return appid;
	}

	public String getChannelid() {
		return channelid;
	}

	public String getUserid() {
		return userid;
	}

}
