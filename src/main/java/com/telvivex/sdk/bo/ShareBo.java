/*
 * Holds a video share parsed from JSON, carrying counters, flags, the poster as a nested UserBo
 * and the embedded comments as CommentBo objects. The JSON constructor always creates commentList,
 * while the no-arg constructor leaves it null. Likes, plays and the like flag have setters, so
 * they can be adjusted in place without reparsing.
 */
package com.telvivex.sdk.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频分享.
 */
public class ShareBo implements Serializable {

	private static final long serialVersionUID = 4467805861757916158L;
	private int id;
	private int userId;
	private int roomId;
	private String title;
	private String content;
	private String picUrl;
	private String vedioUrl;
	private int vedioTime; // 视频时长(秒)
	private long createTime;
	private int likeCount;
	private int commentCount;
	private int playCount;
	/**
	 * isLike and isOnline are kept as the raw ints from JSON, 0 when absent; this class never
	 * turns them into booleans.
	 */
	private int isLike;
	private int isOnline;
	private UserBo user;
	/**
	 * Null after the no-arg constructor, and an empty list when the JSON has no "commentList"
	 * array.
	 */
	private List<CommentBo> commentList;

	public ShareBo() {
	}

	public ShareBo(JSONObject obj) {
		id = obj.optInt("id");
		userId = obj.optInt("userId");
		roomId = obj.optInt("roomId");
		title = obj.optString("title", null);
		content = obj.optString("content", null);
		picUrl = obj.optString("picUrl", null);
		vedioUrl = obj.optString("vedioUrl", null);
		vedioTime = obj.optInt("vedioTime");
		createTime = obj.optLong("createTime");
		likeCount = obj.optInt("likeCount");
		commentCount = obj.optInt("commentCount");
		playCount = obj.optInt("playCount");
		isLike = obj.optInt("isLike");
		isOnline = obj.optInt("isOnline");
		// The user stays null when "user" is absent or is not a JSON object.
		if (obj.optJSONObject("user") != null)
			user = new UserBo(obj.optJSONObject("user"));
		// Created before the loop so that a missing "commentList" still yields an empty list
		// rather than null.
		commentList = new ArrayList<CommentBo>();
		JSONArray jsons = obj.optJSONArray("commentList");
		// The null check sits in the loop condition, so a missing array ends the loop at once.
		// With an array of three objects, indices 0 to 2 each become a CommentBo, added in array
		// order.
		for (int i = 0; jsons != null && i < jsons.length(); i++) {
			commentList.add(new CommentBo(jsons.optJSONObject(i)));
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getVedioUrl() {
		return vedioUrl;
	}

	public int getVedioTime() {
		return vedioTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public UserBo getUser() {
		return user;
	}

	public void setUser(UserBo user) {
		this.user = user;
	}

	/**
	 * Returns the internal list itself, so adding or removing through the result changes this
	 * share.
	 */
	public List<CommentBo> getCommentList() {
		return commentList;
	}

}
