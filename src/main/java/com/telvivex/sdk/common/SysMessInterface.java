/*
 * Two callbacks that show or hide the hint for pending system messages.
 */
package com.telvivex.sdk.common;

/**
 * 有未处理的系统消息时显示提示
 */
public interface SysMessInterface {

	void showSysMessageTips();

	void hideSysMessageTips();
}
