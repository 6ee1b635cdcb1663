/*
 * Abstract base for home screens. Subclasses must supply room entry, while the user, share,
 * comment and login-prompt methods are empty hooks to override.
 */
package com.telvivex.sdk;

import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.intent.ShareDetailInterface;

/**
 * 首页类界面的基类: 列表适配器通过它进房间、看用户、看分享
 */
public abstract class HomeBaseActivity extends TelvivexBaseActivity implements ShareDetailInterface {

	public abstract void doRoomInAction(Room room);

	public void gotoUserDetailAction(int userId) {
	}

	public void gotoShareDetailAction(ShareBo bo) {
	}

	public void doCommentInAction(ShareBo bo) {
	}

	public void showLoginAlert() {
	}
}
