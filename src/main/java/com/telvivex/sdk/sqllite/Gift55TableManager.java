/*
 * Binds GiftTableManager to the "gift55" table and to this partner's latest gift version.
 * getInstance takes no Context and does not call TelvivexDbManager.getInstance(context) first.
 */
package com.telvivex.sdk.sqllite;

import com.telvivex.sdk.util.Utility;

/**
 * 合作方55的礼物表
 */
public class Gift55TableManager extends GiftTableManager {

	private static Gift55TableManager instance;

	private Gift55TableManager() {
		super("gift55");
	}

	public static synchronized Gift55TableManager getInstance() {
		if (instance == null) {
			instance = new Gift55TableManager();
		}
		return instance;
	}

	@Override
	protected int latestVersion() {
		// isNeedRefresh compares this value with the table's highest stored version.
		return Utility.baseInfo.getLatestGiftVersion55();
	}
}
