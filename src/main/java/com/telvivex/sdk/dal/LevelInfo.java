/*
 * Holds two long scores parsed from JSON. With no no-arg constructor, each instance comes from a
 * JSON object, and missing keys give 0.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户等级积分.
 */
public class LevelInfo implements Serializable {

	private static final long serialVersionUID = 4467805861757916140L;
	private long levelscore; // 主播积分
	private long levelpoint; // 富豪点数

	public LevelInfo(JSONObject obj) {
		levelscore = obj.optLong("levelscore");
		levelpoint = obj.optLong("levelpoint");
	}

	public long getLevelscore() {
		return levelscore;
	}

	public long getLevelpoint() {
		return levelpoint;
	}

}
