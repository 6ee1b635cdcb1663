/*
 * Lets a caller give a ChatHandler to whatever implements this contract.
 */
package com.telvivex.sdk.intent;

public interface ImRoomTab1Interface {
	void setChatHandler(ChatHandler handler);
}
