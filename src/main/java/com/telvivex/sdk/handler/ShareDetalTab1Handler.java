/*
 * A no-argument hook; the tab updates its own displayed count.
 */
package com.telvivex.sdk.handler;

/**
 * 分享详情标签页: 开始播放后播放数加一
 */
public interface ShareDetalTab1Handler {
	void playNumPlusOne();
}
