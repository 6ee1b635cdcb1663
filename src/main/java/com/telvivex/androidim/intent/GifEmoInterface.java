/*
 * Callbacks from a face panel into its host screen: insert a face, show, hide or move a gif
 * preview popup, and open downloads.
 */
package com.telvivex.androidim.intent;

import com.telvivex.androidim.sqllite.EmoDetail;

/**
 * 表情面板回调聊天界面: 插入表情, gif 预览弹窗, 下载表情包
 */
public interface GifEmoInterface {

	void appendFaceText(int position);

	void showFaceGifPop(EmoDetail detail);

	void hideFaceGifPop();

	void setFaceGifPopPosition(int x, int y);

	void gotoEmoListDownLoad();
}
