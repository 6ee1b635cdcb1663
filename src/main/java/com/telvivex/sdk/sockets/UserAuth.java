/*
 * Tests single VIP bits in a user flag word. Each level is its own bit, so one flag can report
 * several levels at once. These checks impose no ranking between the levels.
 */
package com.telvivex.sdk.sockets;

/**
 * 用户标志中的VIP等级位.
 */
public class UserAuth {

	/**
	 * These are bits 8 through 12. For example, flag 0x0300 has both VIP_FLAG and VIP2_FLAG set,
	 * so IsVipUser and IsVip2User are both true.
	 */
	public static final int VIP_FLAG = 0x00000100;
	public static final int VIP2_FLAG = 0x00000200;
	public static final int VIP3_FLAG = 0x00000400;
	public static final int VIP4_FLAG = 0x00000800;
	public static final int VIP5_FLAG = 0x00001000;

	public static boolean IsVipUser(int userFlag) {
		return (userFlag & VIP_FLAG) != 0;
	}

	public static boolean IsVip2User(int userFlag) {
		return (userFlag & VIP2_FLAG) != 0;
	}

	public static boolean IsVip3User(int userFlag) {
		return (userFlag & VIP3_FLAG) != 0;
	}

	public static boolean IsVip4User(int userFlag) {
		return (userFlag & VIP4_FLAG) != 0;
	}

	public static boolean IsVip5User(int userFlag) {
		return (userFlag & VIP5_FLAG) != 0;
	}
}
