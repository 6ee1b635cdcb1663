/*
 * Holds the common result of an API call: a return code, a message and an info object, all filled
 * through setters. A fresh instance holds 0, null and null.
 */
package com.telvivex.sdk.dal;

import org.json.JSONObject;

/**
 * 接口通用返回消息.
 */
public class ReturnMessage {
	private int returnCode;
	private String message;
	private JSONObject info;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JSONObject getInfo() {
		return info;
	}

	public void setInfo(JSONObject info) {
		this.info = info;
	}

}
