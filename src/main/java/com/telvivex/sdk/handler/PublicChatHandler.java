/*
 * Chat pages implement this to receive each message string for display.
 */
package com.telvivex.sdk.handler;

/**
 * 聊天页(公聊、私聊、喇叭)接收javascript消息
 */
public interface PublicChatHandler {
	void addMessage(String mess);
}
