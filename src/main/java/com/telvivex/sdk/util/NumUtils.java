/*
 * Null, blank, non-numeric or out-of-int-range input all fall into the catch and yield 0.
 */
package com.telvivex.sdk.util;

public class NumUtils {

	// 无法转换时返回0
	public static Integer stringToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
