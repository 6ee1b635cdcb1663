/*
 * A single no-argument hook the host implements to show its share view.
 */
package com.telvivex.sdk.intent;

/**
 * SNS分享
 */
public interface SnsShareInterface {
	void popShareView();
}
