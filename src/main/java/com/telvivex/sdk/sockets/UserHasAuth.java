/*
 * Decides hiding permissions from flag words using RoomUtils. Both checks pass whenever
 * isGuanFlag(roomFlag) is nonzero. Otherwise both compare the VIP levels that getVipLevelByFlag
 * returns.
 */
package com.telvivex.sdk.sockets;

import com.telvivex.sdk.util.RoomUtils;

/**
 * 隐身权限：管理员和VIP4以上用户可以隐身，并能看到VIP等级不高于自己的隐身用户.
 */
public class UserHasAuth {

	public static boolean canHideMan(int roomFlag) {
		return RoomUtils.isGuanFlag(roomFlag) != 0 || RoomUtils.getVipLevelByFlag(roomFlag) >= 3;
	}

	/**
	 * Outside the isGuanFlag case, the viewer must pass canHideMan and have a level at least that
	 * of userFlag. Equal levels pass. For example, viewer level 4 against a hidden user at level 4
	 * gives true.
	 */
	public static boolean canSeeHideman(int userFlag, int roomExFlag, int roomFlag, int userId) {
		return RoomUtils.isGuanFlag(roomFlag) != 0
				|| (canHideMan(roomFlag) && RoomUtils.getVipLevelByFlag(roomFlag) >= RoomUtils.getVipLevelByFlag(userFlag));
	}
}
