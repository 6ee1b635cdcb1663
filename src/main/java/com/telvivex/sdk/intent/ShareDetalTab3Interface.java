/*
 * The host stores the registered gift tab handler so it can call reload later.
 */
package com.telvivex.sdk.intent;

import com.telvivex.sdk.handler.ShareDetalTab3Handler;

/**
 * 分享礼物标签页: 登记标签页
 */
public interface ShareDetalTab3Interface {
	void setShareDetalTab3Handler(ShareDetalTab3Handler shareDetalTab3Handler);
}
