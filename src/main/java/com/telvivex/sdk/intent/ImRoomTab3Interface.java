package com.telvivex.sdk.intent;

/**
 * 群成员标签页: 当前群, 打开成员资料
 */
public interface ImRoomTab3Interface {

	/**
	 * Id of the current group whose members the tab lists.
	 */
	int getGroupId();

	void goToUserDetail(String userId);
}
