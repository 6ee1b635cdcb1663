/*
 * The new room id and the new user id always arrive together.
 */
package com.telvivex.sdk.handler;

/**
 * 粉丝贡献榜标签页在换房间后重新加载
 */
public interface RoomTab2Handler {
	void refresh(int newRoomid, int newUserId);
}
