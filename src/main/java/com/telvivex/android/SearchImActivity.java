/*
 * Turns a picked search result into a join request through ImServer.applyInIm(room.getMngerid()),
 * shows a waiting-for-approval toast, and reports kind 1.
 */
package com.telvivex.android;

import com.telvivex.androidim.socket.ImServer;
import com.telvivex.sdk.SearchBaseActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.util.Utility;

public class SearchImActivity extends SearchBaseActivity {
	
	
	@Override
	public void goRoomAction(Room room) {
		ImServer.getInstance().applyInIm(room.getMngerid());
		Utility.showToast(instance, "申请已经发送,等待审核!");
	}
	
	@Override
	public int getKind() {
		return 1;
	}
}
