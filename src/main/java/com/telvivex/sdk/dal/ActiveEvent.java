/*
 * Holds an activity entry parsed from JSON, paired with a time string that the caller supplies
 * rather than one read from the JSON.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 活动对象.
 */
public class ActiveEvent implements Serializable {

	private static final long serialVersionUID = 4467805861757916142L;
	private int id; // 活动标识（对应用户活动标志位）
	private String logoPic; // 活动图标
	private String enterRoomPic; // 进房欢迎图片
	private String time; // 获取时间

	public ActiveEvent() {
	}

	/**
	 * The time argument is stored as given, even if it is null. The id defaults to 0, and the two
	 * picture URLs default to null, when their keys are absent.
	 */
	public ActiveEvent(JSONObject obj, String time) {
		id = obj.optInt("id");
		logoPic = obj.optString("logoPic", null);
		enterRoomPic = obj.optString("enterRoomPic", null);
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogoPic() {
		return logoPic;
	}

	public void setLogoPic(String logoPic) {
		this.logoPic = logoPic;
	}

	public String getEnterRoomPic() {
		return enterRoomPic;
	}

	public void setEnterRoomPic(String enterRoomPic) {
		this.enterRoomPic = enterRoomPic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
