/*
 * Parsed unread count for a group; num is 0 when the key is missing.
 */
package com.telvivex.androidim.model;

import org.json.JSONObject;

/**
 * 群未读消息数.
 */
public class UnReadMessageModel extends BaseModel {
	private int num;

	public UnReadMessageModel(JSONObject obj) {
		super(obj);
		num = obj.optInt("num");
	}

	public int getNum() {
		return num;
	}

}
