/*
 * When a room is picked in SearchBaseActivity's search results, opens RoomActivity with that Room
 * as the "room" extra.
 */
package com.telvivex.android;

import android.content.Intent;

import com.telvivex.sdk.SearchBaseActivity;
import com.telvivex.sdk.dal.Room;

public class SearchActivity extends SearchBaseActivity {
	
	
	@Override
	public void goRoomAction(Room room) {
		Intent intent = new Intent(instance,RoomActivity.class);
		intent.putExtra("room", room);
		instance.startActivity(intent);
	}
}
