/*
 * Callbacks the online-follow panel makes into its host: open or close the panel, enter a given
 * Room, or enter a random one.
 */
package com.telvivex.sdk.common;

import com.telvivex.sdk.dal.Room;

/**
 * 在线关注面板对宿主的调用
 */
public interface AttOnlineInterface {
	void popAttOnlineFragment();
	void closeAttOnlineFragment();
	void doRoomInAction(Room room);
	void doRoomInRandomAction();
}
