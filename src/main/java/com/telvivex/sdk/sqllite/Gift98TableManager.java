/*
 * Binds GiftTableManager to the "gift98" table and to this partner's latest gift version.
 * getInstance takes no Context and does not call TelvivexDbManager.getInstance(context) first.
 */
package com.telvivex.sdk.sqllite;

import com.telvivex.sdk.util.Utility;

/**
 * 合作方98的礼物表
 */
public class Gift98TableManager extends GiftTableManager {

	private static Gift98TableManager instance;

	private Gift98TableManager() {
		super("gift98");
	}

	public static synchronized Gift98TableManager getInstance() {
		if (instance == null) {
			instance = new Gift98TableManager();
		}
		return instance;
	}

	@Override
	protected int latestVersion() {
		// isNeedRefresh compares this value with the table's highest stored version.
		return Utility.baseInfo.getLatestGiftVersion98();
	}
}
