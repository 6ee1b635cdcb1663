/*
 * A single hook that callers invoke when an action needs a signed-in user.
 */
package com.telvivex.sdk.intent;

/**
 * 未登录时提示登录
 */
public interface LoginInterface {
	void showLoginAlert();
}
