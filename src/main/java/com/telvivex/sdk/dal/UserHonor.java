/*
 * Holds one honor record read from JSON: a start time in milliseconds, a number of valid days and
 * a completed count.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 主播荣誉.
 */
public class UserHonor implements Serializable {

	private static final long serialVersionUID = 4467805861757916149L;
	private long begTime; // 开始时间(毫秒)
	private int days; // 有效天数
	private int giftNum; // 完成数

	public UserHonor() {
	}

	/**
	 * Missing keys leave the fields at zero, because optLong and optInt return 0 when a key is
	 * absent.
	 */
	public UserHonor(JSONObject obj) {
		begTime = obj.optLong("begTime");
		days = obj.optInt("days");
		giftNum = obj.optInt("giftNum");
	}

	public long getBegTime() {
		return begTime;
	}

	public int getDays() {
		return days;
	}

	public int getGiftNum() {
		return giftNum;
	}

}
