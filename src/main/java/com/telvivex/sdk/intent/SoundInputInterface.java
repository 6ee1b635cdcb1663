/*
 * A single no-argument hook the host implements to open its speech input dialog.
 */
package com.telvivex.sdk.intent;

/**
 * 语音输入评论
 */
public interface SoundInputInterface {
	void showIatDialog();
}
