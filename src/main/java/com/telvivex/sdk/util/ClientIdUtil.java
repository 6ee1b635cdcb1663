/*
 * Derives an unsigned 32-bit CRC32 value, held in a long, from the device id's default-charset
 * bytes.
 */
package com.telvivex.sdk.util;

import java.util.zip.CRC32;

public class ClientIdUtil {

	// 由设备号计算客户端ID
	public static long crc(String deviceId) {
		CRC32 crc = new CRC32();
		crc.update(deviceId.getBytes());
		return crc.getValue();
	}
}
