/*
 * The host implements hideFragment, and the panel calls it without passing any data.
 */
package com.telvivex.sdk.handler;

/**
 * 更多频道面板关闭时通知直播页
 */
public interface RoomChannelHandler {
	void hideFragment();
}
