/*
 * Holds one ranking entry parsed from JSON, tagged by the caller with the list it belongs to.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 排行榜用户（富豪榜、房间礼物榜、贡献榜）.
 */
public class RoomRich implements Serializable {

	private static final long serialVersionUID = 4467805861757916147L;
	private int userid;
	private String username;
	private String avarter;
	private int richrank; // 富豪等级
	private long consumption; // 消费
	private int kind; // 0：排行榜；1：房间礼物榜；2：贡献榜

	public RoomRich() {
	}

	public RoomRich(JSONObject obj) {
		// Delegates with kind 0, the general ranking according to the kind field's note.
		this(obj, 0);
	}

	public RoomRich(JSONObject obj, int kind) {
		userid = obj.optInt("userid");
		username = obj.optString("username", null);
		avarter = obj.optString("avarter", null);
		richrank = obj.optInt("richrank");
		// Consumption is read as a long and is 0 when missing.
		consumption = obj.optLong("consumption");
		// kind comes from the argument, not from the JSON, so the same JSON shape serves all three
		// lists.
		this.kind = kind;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvarter() {
		return avarter;
	}

	public void setAvarter(String avarter) {
		this.avarter = avarter;
	}

	public int getRichrank() {
		return richrank;
	}

	public long getConsumption() {
		return consumption;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

}
