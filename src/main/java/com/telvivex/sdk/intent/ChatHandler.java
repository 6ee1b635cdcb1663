/*
 * Receives each GroupMessage object so the chat tab can show it.
 */
package com.telvivex.sdk.intent;

import com.telvivex.sdk.sqllite.GroupMessage;

/**
 * 群聊界面收到的非语音消息交给聊天标签页显示
 */
public interface ChatHandler {

	void addChatMessage(GroupMessage groupMessage);
}
