/*
 * The host stores the registered tab handler for later callbacks and plays the ShareBo it is
 * given.
 */
package com.telvivex.sdk.intent;

import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.handler.ShareDetalTab1Handler;

/**
 * 分享详情标签页: 登记标签页, 播放主播的另一个分享
 */
public interface ShareDetalTab1Interface {
	void setShareDetalTab1Handler(ShareDetalTab1Handler shareDetalTab1Handler);

	void playNewVedio(ShareBo shareBo);
}
