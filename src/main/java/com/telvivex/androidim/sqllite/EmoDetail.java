/*
 * Database row for one gif face, persisted through LitePal's DataSupport, and built either empty
 * for the ORM or from a JSON object.
 */
package com.telvivex.androidim.sqllite;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 已下载表情包中的一个 gif 表情
 */
public class EmoDetail extends DataSupport {

	private int detailId;
	private int emoId;
	private String emoName;
	private String url;

	public EmoDetail() {
	}

	/**
	 * Missing keys give 0 for the ids and an empty string for the name and url, because optString
	 * defaults to "".
	 */
	public EmoDetail(JSONObject json) {
		detailId = json.optInt("detailId");
		emoId = json.optInt("emoId");
		emoName = json.optString("emoName");
		url = json.optString("url");
	}

	public int getDetailId() {
		return detailId;
	}

	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}

	public int getEmoId() {
		return emoId;
	}

	public void setEmoId(int emoId) {
		this.emoId = emoId;
	}

	public String getEmoName() {
		return emoName;
	}

	public void setEmoName(String emoName) {
		this.emoName = emoName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
