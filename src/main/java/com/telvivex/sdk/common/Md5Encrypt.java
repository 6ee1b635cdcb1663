/*
 * Hashes text into a 32-character lowercase hexadecimal MD5 string.
 */
package com.telvivex.sdk.common;

import java.security.MessageDigest;

public class Md5Encrypt {

	// 32位小写十六进制MD5
	public static String md5(String text) {
		try {
			// The UTF-8 bytes are hashed. A null text throws inside the try block and comes out
			// wrapped in a RuntimeException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (byte b : digest) {
				// Masking with 0xff maps a negative byte into the range 0 to 255: byte -1 prints
				// "ff" and byte 5 prints "05", so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
