/*
 * Holds a scrolling ad whose filled fields depend on its kind: kind 1 fills the room fields, and
 * any other kind fills the picture and link.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 滚动广告（1：房间广告；2：网页广告）.
 */
public class AdsItem implements Serializable {

	private static final long serialVersionUID = 4467805861757916143L;
	private int adsKind;
	private int user_id; // 房间广告：主播ID
	private int room_status; // 房间广告：1为直播中
	private String room_cover_mobi; // 房间广告：封面
	private String pic; // 网页广告：图片
	private String url; // 网页广告：地址

	public AdsItem() {
	}

	public AdsItem(JSONObject obj, int adsKind) {
		this.adsKind = adsKind;
		// Only 1 selects the room branch. Kind 2, or even 0, reads "pic" and "url", leaving
		// user_id and room_status at 0 and the cover null. For kind 1, pic and url stay null.
		if (adsKind == 1) {
			user_id = obj.optInt("user_id");
			room_status = obj.optInt("room_status");
			room_cover_mobi = obj.optString("room_cover_mobi", null);
		} else {
			pic = obj.optString("pic", null);
			url = obj.optString("url", null);
		}
	}

	public int getAdsKind() {
		return adsKind;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getRoom_status() {
		return room_status;
	}

	public String getRoom_cover_mobi() {
		return room_cover_mobi;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The link is the only field that can change after parsing.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
