/*
 * Provides no-op room, balance, recipient and refresh hooks so callers can drive any gift fragment
 * through this type; subclasses override what they use.
 */
package com.telvivex.sdk;

import android.support.v4.app.Fragment;

import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.sockets.UserInfoEx;

import java.util.List;

public class PagerGiftFragBase extends Fragment {

	public void setRoomAndRefresh(int roomKind) {}
	
	public void setRoom(Room room) {}
	
	public void refreshMoney() {}

	public void setM_arrUserInfo(List<UserInfoEx> m_arrUserInfo, int defaultId) {}

	public void refreshData() {}
	
	
}
