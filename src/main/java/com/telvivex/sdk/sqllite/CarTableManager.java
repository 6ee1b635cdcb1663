/*
 * Stores the downloaded car list in the "car" list table, as a single shared instance. getInstance
 * initialises TelvivexDbManager with the context before the superclass creates the table.
 */
package com.telvivex.sdk.sqllite;

import android.content.Context;

import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.util.Utility;

/**
 * 座驾表
 */
public class CarTableManager extends ListTableManager<Car> {

	private static CarTableManager instance;

	private CarTableManager() {
		super("car");
	}

	public static synchronized CarTableManager getInstance(Context context) {
		TelvivexDbManager.getInstance(context);
		if (instance == null) {
			instance = new CarTableManager();
		}
		return instance;
	}

	@Override
	public void setUtilityMap() {
		// Replaces the whole Utility.allCarList reference with a fresh list, so any earlier
		// contents are dropped.
		Utility.allCarList = getAll();
	}
}
