/*
 * Holds one process-wide, mutable cache of group level settings, reached through a static field.
 */
package com.telvivex.androidim.util;

import android.util.SparseArray;

import com.telvivex.androidim.sqllite.GroupSettings;

public class ImUtility {

	/** 群等级配置, 按等级保存 (IM_LEVEL_INFO) */
	public static SparseArray<GroupSettings> groupSettingsList = new SparseArray<GroupSettings>();
}
