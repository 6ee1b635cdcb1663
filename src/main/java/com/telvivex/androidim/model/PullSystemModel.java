/*
 * Request to pull system messages, carrying a local id value.
 */
package com.telvivex.androidim.model;

/**
 * 拉取系统消息.
 */
public class PullSystemModel extends BaseModel {
	private long localId;

	public void setLocalId(long localId) {
		this.localId = localId;
	}

}
