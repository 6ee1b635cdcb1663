/*
 * Acts as a holder class whose nested interface lets a share-list adapter pass gift and share
 * taps, each with the tapped ShareBo, back to its page.
 */
package com.telvivex.sdk.common;

import com.telvivex.sdk.bo.ShareBo;

/**
 * 列表适配器回调到所在页面
 */
public class AdapterCallbackListener {

	/**
	 * 分享列表: 送礼, 分享
	 */
	public interface HomeShareViewCallback {
		void onGiftSend(ShareBo shareBo);

		void onSharePress(ShareBo shareBo);
	}
}
