/*
 * Two hooks: one takes a text string, the other reloads with no arguments.
 */
package com.telvivex.sdk.handler;

/**
 * 分享评论标签页: 发表评论后重新加载
 */
public interface ShareDetalTab2Handler {
	void appendText(String text);

	void refresh();
}
