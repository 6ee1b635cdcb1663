/*
 * A single no-argument hook the host implements to remove the egg panel.
 */
package com.telvivex.sdk.room;

/**
 * 砸蛋面板对宿主的调用
 */
public interface EggInterface {
	void hideEggFragment();
}
