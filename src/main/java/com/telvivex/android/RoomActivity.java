/*
 * Room screen built on RoomBaseActivity that maps its navigation hooks to app activities, passing
 * room ids taken from _room. User details open only for a non-zero user id. Web links open in
 * MyWebViewActivity. Switching rooms closes the online-follow fragment and then starts a fresh
 * RoomActivity for the chosen room.
 */
package com.telvivex.android;

import android.content.Intent;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.RoomBaseActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;

public class RoomActivity extends RoomBaseActivity {

	@Override
	public void gotoUserDetailActivity(User userDetail) {
		if (userDetail != null) {
			// A user id of 0 is ignored without any prompt.
			if (userDetail.getUserid() != 0) {
				Intent intent = new Intent(instance, UserDetailActivity.class);
				intent.putExtra("userDetail", userDetail);
				startActivity(intent);
			}
		}
	}

	@Override
	public void gotoPayActivity() {
		Intent intent = new Intent(instance, PayActivity.class);
		intent.putExtra("roomId", _room.getRoomid());
		startActivity(intent);

	}

	@Override
	public void gotoRankFansActivity() {
		Intent intent = new Intent(instance, RankFansPagerActivity.class);
		intent.putExtra("roomId", _room.getRoomid());
		startActivity(intent);

	}

	@Override
	public void gotoRankActivity() {
		Intent intent = new Intent(instance, RankActivity.class);
		startActivity(intent);

	}

	@Override
	public void gotoSmallActivity() {
		Intent intent = new Intent(instance, SmallActivity.class);
		startActivity(intent);

	}

	@Override
	public void doWebviewInAction(String url) {
		Intent intent = new Intent(instance, MyWebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	public Boolean isShowShareBtn() {

		return true;
	}

	@Override
	public void gotoLoginActivity() {
		Intent intent = new Intent(instance, LoginActivity.class);
		startActivity(intent);

	}

	@Override
	public void gotoRegiestActivity() {
		Intent intent = new Intent(instance, RegistActivity.class);
		startActivity(intent);

	}

	@Override
	public void showLoginAlert() {
		TelvivexUtil.showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");

	}

	@Override
	public Boolean isNeedLogin() {

		return true;
	}

	@Override
	public void doRoomInAction(Room _room) {
		// The fragment is closed before the new room screen starts.
		closeAttOnlineFragment();
		Intent intent = new Intent(instance, RoomActivity.class);
		// Both the id and the whole Room object are passed to the new screen.
		intent.putExtra("roomId", _room.getRoomid());
		intent.putExtra("room", _room);
		instance.startActivity(intent);
	}
}
