/*
 * Base host whose buy and pay hooks are empty, for subclasses to override.
 */
package com.telvivex.sdk;

import com.telvivex.sdk.dal.Car;

/**
 * 商城页的基类: SmallFragment 的购买、充值按钮回调到这里
 */
public class SmallBaseActivity extends TelvivexBaseActivity {

	public void clickBuyBtn(Car car) {
	}

	public void goToPayActivity() {
	}
}
