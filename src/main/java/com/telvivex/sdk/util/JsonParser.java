/*
 * Joins the first candidate word of each ws segment in order; on any parse error it stops and
 * returns whatever was appended so far.
 */
package com.telvivex.sdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	// 听写结果: {"ws":[{"cw":[{"w":"..."}]}]}, 取每段第一个候选词
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
		}
		return ret.toString();
	}
}
