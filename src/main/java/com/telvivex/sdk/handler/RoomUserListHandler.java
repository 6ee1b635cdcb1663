/*
 * Refresh hooks that take a visitor count, or a new room's host and flag.
 */
package com.telvivex.sdk.handler;

/**
 * 在线用户标签页刷新
 */
public interface RoomUserListHandler {
	void refresh(int youkeCnt);
	void inNewRoom(int hostId, int roomFlag);
	void refreshUserChangeList();
}
