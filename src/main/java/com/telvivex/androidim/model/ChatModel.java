/*
 * Fields of one chat message, all write-only here: text, target user, send time, kind, file id and
 * voice length. Together with the base fields they make up the serialized message.
 */
package com.telvivex.androidim.model;

/**
 * 聊天消息（kind 0：文字；1：语音；2：图片；3：gif）.
 */
public class ChatModel extends BaseModel {
	private String content;
	private int toUserId;
	private long sendTime;
	private int kind;
	private long fileId;
	private int soundLength;

	public void setContent(String content) {
		this.content = content;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setSoundLength(int soundLength) {
		this.soundLength = soundLength;
	}

}
