/*
 * Routes the buttons of UserDetailBaseActivity for the shown userDetail. Follows and fans open
 * list screens with the user ID as a String extra, while small and pay open their screens with no
 * extras. Entering the user's room depends on whether a room is already active in Utility.
 */
package com.telvivex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.UserDetailBaseActivity;
import com.telvivex.sdk.util.Utility;

public class UserDetailActivity extends UserDetailBaseActivity {

	@Override
	public void showLoginAlert() {
		TelvivexUtil.showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
	}

	@Override
	public void goToAttentAction() {
		Intent intent = new Intent(instance, UserAttentionActivity.class);
		intent.putExtra("userId", String.valueOf(userDetail.getUserid()));
		startActivity(intent);
	}

	@Override
	public void goToFansAction() {
		Intent intent = new Intent(instance, UserFansActivity.class);
		intent.putExtra("userId", String.valueOf(userDetail.getUserid()));
		startActivity(intent);
	}

	@Override
	public void goToSmallAction() {
		Intent intent = new Intent(instance, SmallActivity.class);
		startActivity(intent);
	}

	@Override
	public void goToPayAction() {
		Intent intent = new Intent(instance, PayActivity.class);
		startActivity(intent);
	}

	@Override
	public void goToRoomAction() {
		// Nothing happens when there is no room info or the room ID is 0 or less.
		if (userDetail.getRoomInfo() != null && userDetail.getRoomInfo().getRoomid() > 0) {
			// With an active room, e.g. active 12 and this user's room 12, RoomActivity reopens by
			// "roomId"; with room 15 the user must first confirm leaving. With no active room, the
			// whole Room object is passed under "room" instead.
			if (Utility._active) {
				if (Utility._activeRoomid == userDetail.getRoomInfo().getRoomid()) {
					Intent intent = new Intent(instance, RoomActivity.class);
					intent.putExtra("roomId", userDetail.getRoomInfo().getRoomid());
					startActivity(intent);
					// This screen finishes after each path that starts RoomActivity.
					instance.finish();
				} else {
					showChangeRoomDialog("5126社区", "确定要退出原房间,进入此房间吗?");
				}
			} else {
				Intent intent = new Intent(instance, RoomActivity.class);
				intent.putExtra("room", userDetail.getRoomInfo());
				startActivity(intent);
				instance.finish();
			}
		}
	}

	/**
	 * The positive button enters by room ID, the same way as the same-room case; the negative
	 * button only closes the dialog.
	 */
	public void showChangeRoomDialog(String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(instance, RoomActivity.class);
				intent.putExtra("roomId", userDetail.getRoomInfo().getRoomid());
				startActivity(intent);
				instance.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
