/*
 * Callbacks used by a live page's more-channels panel: open it with a list of Channel objects,
 * close it, receive a RoomChannelHandler, and report the chosen Channel.
 */
package com.telvivex.sdk.common;

import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.handler.RoomChannelHandler;

import java.util.List;

/**
 * 直播页更多频道面板: 打开, 关闭, 选择频道
 */
public interface MoreChannelInterface {
	void popMoreChannelFragment(List<Channel> channels);
	void closeMoreChannelFragment();
	void setRoomChannelHandler(RoomChannelHandler roomChannelHandler);
	void selectChannelWithChannel(Channel channel);
}
