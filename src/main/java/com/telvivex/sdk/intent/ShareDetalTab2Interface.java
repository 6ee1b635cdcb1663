/*
 * The host stores the registered comment tab handler and receives reply text to insert.
 */
package com.telvivex.sdk.intent;

import com.telvivex.sdk.handler.ShareDetalTab2Handler;

/**
 * 分享评论标签页: 登记标签页, 回复时填入评论框
 */
public interface ShareDetalTab2Interface {
	void setShareDetalTab2Handler(ShareDetalTab2Handler shareDetalTab2Handler);

	void appendText(String text);
}
