/*
 * Fills in the navigation hooks of UserAttentionBaseActivity. Search opens SearchActivity. A user
 * row loads that user's detail before opening UserDetailActivity, and a room row looks the room up
 * by ID before opening RoomActivity. Each lookup shows a progress dialog and closes it in its
 * success callback.
 */
package com.telvivex.android;

import android.content.Intent;

import com.telvivex.sdk.UserAttentionBaseActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAttentionActivity extends UserAttentionBaseActivity {
	@Override
	public void goSearchAction() {
		Intent intent = new Intent(instance, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void goUserDetailAction(int userId) {
		// The dialog opened here is closed by the callback in doGoUserDetail.
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		doGoUserDetail(String.valueOf(userId));
	}

	@Override
	public void goUserRoomAction(Room room) {
		// Only the room ID is sent on; the room is fetched again, so RoomActivity gets the parsed
		// reply rather than this row's object.
		doInRoomById(String.valueOf(room.getRoomid()));
	}

	/**
	 * 进入房间
	 */
	private void doInRoomById(String roomId) {
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		ApiClient.getInstance().searchRoomList(new ApiHandler() {

			@Override
			public void onSuccess(String content) {
				Utility.closeProgressDialog();
				List<Room> roomList = ApiData.getInstance().doParseRoomList(content);
				// A null or empty result shows a "room not found" toast; otherwise the first room
				// in the reply is used.
				if (roomList != null && roomList.size() > 0) {
					Room room = roomList.get(0);
					Intent intent = new Intent(instance, RoomActivity.class);
					intent.putExtra("room", room);
					instance.startActivity(intent);
				} else {
					Utility.showToast(instance, "未找到对应的房间!");
				}
			}
		}, params);
	}

	private void doGoUserDetail(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// Sends the viewer's own ID as myUserId along with the target user's ID.
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {

			@Override
			public void onSuccess(String content) {
				User user = ApiData.getInstance().doGetUserDetailAction(content);
				Utility.closeProgressDialog();
				Intent intent = new Intent(instance, UserDetailActivity.class);
				intent.putExtra("userDetail", user);
				startActivity(intent);
			}
		}, params);
	}
}
