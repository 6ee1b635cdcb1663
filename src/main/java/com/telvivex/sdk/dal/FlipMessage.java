/*
 * Holds one fly-screen message: its text plus a gift Bitmap, both set after construction and null
 * until then.
 */
package com.telvivex.sdk.dal;

import android.graphics.Bitmap;

/**
 * 飞屏消息.
 */
public class FlipMessage {
	private String message;
	private Bitmap giftBitmap;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Bitmap getGiftBitmap() {
		return giftBitmap;
	}

	public void setGiftBitmap(Bitmap giftBitmap) {
		this.giftBitmap = giftBitmap;
	}

}
