/*
 * Holds a host's weekly or monthly star record parsed from JSON, where kind 1 means weekly and 2
 * means monthly; every field has a setter.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 主播周星、月星.
 */
public class HostStarInfo implements Serializable {

	private static final long serialVersionUID = 4467805861757916145L;
	private int kind; // 1：周星；2：月星
	private int flag; // 星标志位
	private int stageId; // 对应礼物ID

	public HostStarInfo() {
	}

	public HostStarInfo(JSONObject obj) {
		// A missing "kind" key reads as 0, which matches neither 1 nor 2.
		kind = obj.optInt("kind");
		flag = obj.optInt("flag");
		stageId = obj.optInt("stageId");
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getStageId() {
		return stageId;
	}

	public void setStageId(int stageId) {
		this.stageId = stageId;
	}

}
