/*
 * Keeps downloaded activity events in the "active_flag" list table, as a single shared instance.
 * getInstance first initialises TelvivexDbManager with the context, because the superclass
 * constructor reaches the database with a null context. setUtilityMap copies the stored events
 * into Utility.allActiveMap, keyed by event id.
 */
package com.telvivex.sdk.sqllite;

import android.content.Context;

import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.util.Utility;

/**
 * 活动表, 按活动标识放进 Utility.allActiveMap
 */
public class ActiveFlagTableManager extends ListTableManager<ActiveEvent> {

	private static ActiveFlagTableManager instance;

	private ActiveFlagTableManager() {
		super("active_flag");
	}

	public static synchronized ActiveFlagTableManager getInstance(Context context) {
		TelvivexDbManager.getInstance(context);
		if (instance == null) {
			instance = new ActiveFlagTableManager();
		}
		return instance;
	}

	@Override
	public void setUtilityMap() {
		// Existing map entries are not cleared. An event with a repeated id overwrites the earlier
		// one, and rows are read in id order.
		for (ActiveEvent event : getAll()) {
			Utility.allActiveMap.put(event.getId(), event);
		}
	}
}
