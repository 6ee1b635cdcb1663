/*
 * Single callback that the host implements to react when a chat picture is tapped.
 */
package com.telvivex.androidim.intent;

import com.telvivex.sdk.sqllite.GroupMessage;

/**
 * 点击聊天中的图片
 */
public interface PicInterface {

	void clickPic(GroupMessage groupMessage);
}
