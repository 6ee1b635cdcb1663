package com.telvivex.sdk.common;

import com.telvivex.sdk.sqllite.GroupIm;

/**
 * IM 首页交给宿主界面: 进入群聊, 搜索粉丝群
 */
public interface ImRoomInterface {

	/**
	 * Gets the group picked on the IM home page.
	 */
	void doImInAction(GroupIm groupIm);

	void doSearchImAction();
}
