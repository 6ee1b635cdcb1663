/*
 * Pairs a UserInfo, built empty so it is never null after construction, with an int add flag.
 */
package com.telvivex.sdk.sockets;

/**
 * 房间用户列表项.
 */
public class UserInfoEx {

	public UserInfo m_nUserInfo = new UserInfo();
	public int m_nAddFlag; // 是否为新进入的用户

	public UserInfoEx() {
	}
}
