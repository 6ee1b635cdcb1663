/*
 * A single no-argument reload hook, implemented by the gift tab.
 */
package com.telvivex.sdk.handler;

/**
 * 分享礼物标签页: 送礼后重新加载
 */
public interface ShareDetalTab3Handler {
	void refresh();
}
