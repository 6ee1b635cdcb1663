/*
 * playGameByIdString receives the game id as a string, not as a number.
 */
package com.telvivex.sdk.intent;

/**
 * 游戏的宿主: 按地址和屏幕方向打开游戏, 按游戏id打开, 或进入游戏中心
 */
public interface GameInterface {

	void playGame(String url, int orientation);

	void playGameByIdString(String gameIdStr);

	void gotoGameCenter();
}
