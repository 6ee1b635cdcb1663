/*
 * Stores the downloaded host star list in the "host_star" list table, as a single shared instance.
 * getInstance initialises TelvivexDbManager with the context before the superclass creates the
 * table.
 */
package com.telvivex.sdk.sqllite;

import android.content.Context;

import com.telvivex.sdk.dal.HostStarInfo;
import com.telvivex.sdk.util.Utility;

/**
 * 主播周星、月星表
 */
public class HostStarTableManager extends ListTableManager<HostStarInfo> {

	private static HostStarTableManager instance;

	private HostStarTableManager() {
		super("host_star");
	}

	public static synchronized HostStarTableManager getInstance(Context context) {
		TelvivexDbManager.getInstance(context);
		if (instance == null) {
			instance = new HostStarTableManager();
		}
		return instance;
	}

	@Override
	public void setUtilityMap() {
		// Replaces the whole Utility.hostStarInfoList reference with a fresh list read in id
		// order.
		Utility.hostStarInfoList = getAll();
	}
}
