/*
 * A single no-argument hook called on the host when the animation ends.
 */
package com.telvivex.sdk.room;

/**
 * 滚动条消息播完后通知宿主
 */
public interface StopInterface {
	void onStopSurfaceAni();
}
