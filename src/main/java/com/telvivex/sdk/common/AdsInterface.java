/*
 * Provides a single callback that the host screen implements to receive the AdsItem that was
 * tapped on the home page.
 */
package com.telvivex.sdk.common;

import com.telvivex.sdk.dal.AdsItem;

/**
 * 首页广告点击交给宿主界面
 */
public interface AdsInterface {
	void onClickAds(AdsItem ad);
}
