/*
 * Receives the chosen ShareBo object whose detail page should open.
 */
package com.telvivex.sdk.intent;

import com.telvivex.sdk.bo.ShareBo;

/**
 * 分享列表: 打开分享详情
 */
public interface ShareDetailInterface {
	void gotoShareDetailAction(ShareBo shareBo);
}
