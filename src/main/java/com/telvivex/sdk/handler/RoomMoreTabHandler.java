/*
 * A single-method callback that passes the new box count as an int.
 */
package com.telvivex.sdk.handler;

/**
 * 更多标签页刷新用户宝箱数
 */
public interface RoomMoreTabHandler {
	void refreshUserBoxCnt(int num);
}
