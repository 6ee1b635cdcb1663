/*
 * Turns a string into Base64 of its UTF-8 bytes with no line breaks, and back again. Either
 * direction returns null if anything throws.
 */
package com.ad16888.net;

import android.util.Base64;

/**
 * 统计数据及地址的传输编码: UTF-8 字节的 Base64
 */
public class Security {

	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decode(String text) {
		try {
			return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
