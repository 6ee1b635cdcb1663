/*
 * Host callbacks for a room tab: navigation to rank, pay and detail screens, popups, and the box
 * user count.
 */
package com.telvivex.sdk.room;

public interface MoreTabClick {
	void gotoRankActivity();
	void gotoRankFansActivity();
	void gotoPayActivity();
	void doGoUserDetail(String userId);
	void gotoSmallActivity();
	void popBoxView();
	void popEggView();
	void gotoManagerDetail();
	void showLoginAlert();
	int getBoxUserCnt();
}
