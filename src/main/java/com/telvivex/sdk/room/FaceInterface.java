/*
 * Receives the grid position picked in the face panel, not a file number.
 */
package com.telvivex.sdk.room;

/**
 * 表情面板选中表情后交给宿主插入输入框
 */
public interface FaceInterface {
	void appendFaceText(int position);
}
