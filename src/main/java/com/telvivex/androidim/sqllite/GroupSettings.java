/*
 * Database row pairing a level with its maximum member count, filled from JSON, where missing keys
 * become 0.
 */
package com.telvivex.androidim.sqllite;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 群等级配置: 该等级的最大人数
 */
public class GroupSettings extends DataSupport {

	private int level;
	private int maxNum;

	public GroupSettings() {
	}

	public GroupSettings(JSONObject json) {
		level = json.optInt("level");
		maxNum = json.optInt("maxNum");
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
}
