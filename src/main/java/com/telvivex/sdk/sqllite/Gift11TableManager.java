/*
 * Binds GiftTableManager to the "gift11" table and to one partner's latest gift version.
 * getInstance takes no Context and does not call TelvivexDbManager.getInstance(context) first.
 */
package com.telvivex.sdk.sqllite;

import com.telvivex.sdk.util.Utility;

/**
 * 合作方11的礼物表
 */
public class Gift11TableManager extends GiftTableManager {

	private static Gift11TableManager instance;

	private Gift11TableManager() {
		super("gift11");
	}

	public static synchronized Gift11TableManager getInstance() {
		if (instance == null) {
			instance = new Gift11TableManager();
		}
		return instance;
	}

	@Override
	protected int latestVersion() {
		// isNeedRefresh compares this value with the table's highest stored version.
		return Utility.baseInfo.getLatestGiftVersion();
	}
}
