/*
 * Eight numbered callbacks, each given the UserInfoEx of the user-list entry acted on; only the
 * number tells them apart, so caller and implementer must agree on what each means.
 */
package com.telvivex.sdk.room;

import com.telvivex.sdk.sockets.UserInfoEx;

public interface UserListInterface {
	void onUserListButtonPressed1(UserInfoEx userInfo);
	void onUserListButtonPressed2(UserInfoEx userInfo);
	void onUserListButtonPressed3(UserInfoEx userInfo);
	void onUserListButtonPressed4(UserInfoEx userInfo);
	void onUserListButtonPressed5(UserInfoEx userInfo);
	void onUserListButtonPressed6(UserInfoEx userInfo);
	void onUserListButtonPressed7(UserInfoEx userInfo);
	void onUserListButtonPressed8(UserInfoEx userInfo);
	
}
