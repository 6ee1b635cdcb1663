/*
 * Sends a JSON request as raw bytes to the host and port held in Utility.baseInfo and returns the
 * whole reply as text. The reply is read until the peer closes the stream. Any connect, write,
 * read or timeout failure is logged and returns an empty string. Calls taking over 3 seconds are
 * logged as slow.
 */
package com.telvivex.sdk.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

import org.json.JSONObject;

public class TcpUtil {

	/**
	 * 从tcpserver获取返回信息
	 */
	public static String getResultFromTcpServer(JSONObject json) {
		String result = "";
		Socket socket = null;
		try {
			Long dateB = (new Date()).getTime();
			socket = new Socket(Utility.baseInfo.getEggIp(), Utility.baseInfo.getEggPort());
			// Linger with zero timeout makes close reset the connection at once instead of waiting
			// for unsent data. Reads block for at most 5 seconds before throwing.
			socket.setSoLinger(true, 0);
			socket.setSoTimeout(5 * 1000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();

			byte[] data = json.toString().getBytes();
			out.write(data);
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[100];
			while (true) {
				// Reads 100-byte chunks until read returns -1 at end of stream; a timeout before
				// then drops any partial reply.
				int rc = in.read(buff, 0, 100);
				if (rc > 0) {
					swapStream.write(buff, 0, rc);
				} else {
					break;
				}
			}
			byte[] in2b = swapStream.toByteArray();
			socket.close();
			socket = null;
			result = new String(in2b);
			Long dateE = (new Date()).getTime();
			if ((dateE - dateB) > (3 * 1000)) {
				Log.w("egg broken",
						"getResultFromTcpServer,cmd: time:"+ String.valueOf(dateE -dateB));
			}
		} catch (Exception e) {
			Log.w("egg broken",
					"getResultFromTcpServer error first time,cmd:"
							+ e.getMessage());
			// Closes the socket on the failure path too; an error while closing is only logged.
			try {
				if (socket != null) {
					socket.close();
				}
				socket = null;
			} catch (Exception ex) {
				Log.w("egg broken", "socket.shutdown with e,cmd:"
						+ ex.getMessage());
			}
		}
		return result;
	}
}
