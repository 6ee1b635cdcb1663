/*
 * Models one group chat message as a LitePal entity that can be sorted by message id. The JSON
 * constructors copy the server fields, taking the text from the "content" key. The read state is
 * supplied by the caller rather than read from JSON. Comparison uses only groupMessageId, so
 * sorting a list puts messages in ascending id order.
 */
package com.telvivex.sdk.sqllite;

import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 群聊消息 kind: 0 文字, 1 语音, 2 图片, 3 gif 表情
 */
public class GroupMessage extends DataSupport implements Comparable<GroupMessage> {

	/**
	 * LitePal creates this column as UNIQUE, so two stored rows cannot share a message id.
	 */
	@Column(unique = true)
	private long groupMessageId;
	private int groupId;
	private int userId;
	private int kind;
	private String message;
	private int fileId;
	private int soundLength;
	private long sendTime;
	private int isRead;

	public GroupMessage() {
	}

	/**
	 * Treats the message as unread (0).
	 */
	public GroupMessage(JSONObject json) {
		this(json, 0);
	}

	public GroupMessage(JSONObject json, int isRead) {
		groupMessageId = json.optLong("groupMessageId");
		groupId = json.optInt("groupId");
		userId = json.optInt("userId");
		kind = json.optInt("kind");
		// The JSON key is "content", not "message".
		message = json.optString("content");
		fileId = json.optInt("fileId");
		soundLength = json.optInt("soundLength");
		sendTime = json.optLong("sendTime");
		this.isRead = isRead;
	}

	@Override
	public int compareTo(GroupMessage another) {
		// Compares the longs directly instead of subtracting them, which could overflow when cast
		// to int. For example, ids 5 and 7 give -1, and equal ids give 0.
		return groupMessageId < another.groupMessageId ? -1 : (groupMessageId == another.groupMessageId ? 0 : 1);
	}

	public long getGroupMessageId() {
		return groupMessageId;
	}

	public void setGroupMessageId(long groupMessageId) {
		this.groupMessageId = groupMessageId;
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

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getSoundLength() {
		return soundLength;
	}

	public void setSoundLength(int soundLength) {
		this.soundLength = soundLength;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
