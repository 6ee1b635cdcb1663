/*
 * Callbacks for hiding the gift view, opening payment, and getting a Handler and Room.
 */
package com.telvivex.sdk.room;

import android.os.Handler;

import com.telvivex.sdk.dal.Room;

public interface GiftInterface {
	void hideGiftFragment();
	void gotoPayActivity();
	Handler getHandler();
	Room getRoom();

}
