/*
 * Binds GiftTableManager to the "gift51" table and to this partner's latest gift version.
 * getInstance takes no Context and does not call TelvivexDbManager.getInstance(context) first.
 */
package com.telvivex.sdk.sqllite;

import com.telvivex.sdk.util.Utility;

/**
 * 合作方51的礼物表
 */
public class Gift51TableManager extends GiftTableManager {

	private static Gift51TableManager instance;

	private Gift51TableManager() {
		super("gift51");
	}

	public static synchronized Gift51TableManager getInstance() {
		if (instance == null) {
			instance = new Gift51TableManager();
		}
		return instance;
	}

	@Override
	protected int latestVersion() {
		// isNeedRefresh compares this value with the table's highest stored version.
		return Utility.baseInfo.getLatestGiftVersion51();
	}
}
