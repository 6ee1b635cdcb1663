/*
 * The host side of the box panel, exposing the counts, the actions and its message Handler.
 */
package com.telvivex.sdk.room;

import android.os.Handler;

/**
 * 宝箱面板对宿主的调用
 */
public interface BoxInterface {
	int getBoxTotalCnt();
	void setBoxTotalCnt(int num);
	int getBoxUserCnt();
	void setBoxUserCnt(int num);
	void doOpenBox();
	void hideBoxFragment();
	Handler getHandler();
}
