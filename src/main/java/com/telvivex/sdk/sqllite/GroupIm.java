/*
 * Models a fan group as a LitePal DataSupport entity, so its fields map to a local table, and it
 * is also Serializable. The JSON constructor fills every field except userId from same-named keys,
 * and the setters allow later edits before saving.
 */
package com.telvivex.sdk.sqllite;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.Date;

/**
 * 粉丝群 (本地保存的我的群, 也用于推荐群列表)
 */
public class GroupIm extends DataSupport implements Serializable {

	/**
	 * Fixes the serialization id so that stored or passed objects still match this class.
	 */
	private static final long serialVersionUID = 1L;

	private int groupId;
	private int userId;
	private String groupName;
	private String notice;
	private int level;
	private int roomId;
	private Date createTime;
	private String lastTips;
	private int unReadNum;

	public GroupIm() {
	}

	/**
	 * userId is not read from JSON and stays 0 until setUserId is called.
	 */
	public GroupIm(JSONObject json) {
		groupId = json.optInt("groupId");
		groupName = json.optString("groupName");
		notice = json.optString("notice");
		level = json.optInt("level");
		roomId = json.optInt("roomId");
		// optLong returns 0 for a missing key, so createTime becomes the epoch Date rather than
		// null.
		createTime = new Date(json.optLong("createTime"));
		lastTips = json.optString("lastTips");
		unReadNum = json.optInt("unReadNum");
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getLastTips() {
		return lastTips;
	}

	public void setLastTips(String lastTips) {
		this.lastTips = lastTips;
	}

	public int getUnReadNum() {
		return unReadNum;
	}

	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}
}
