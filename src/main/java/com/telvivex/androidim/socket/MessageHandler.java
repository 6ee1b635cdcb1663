/*
 * Single shared Netty inbound handler that forwards each non-blank decoded line to the Android
 * Handler set most recently. Lines are dropped while no Handler is set. Errors print the stack
 * trace and close the channel.
 */
package com.telvivex.androidim.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import io.netty.channel.ChannelHandler.Sharable;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * 收到的每一行 JSON 以 "message" 放进 Bundle, 发给当前界面设置的 Handler。
 */
@Sharable
public class MessageHandler extends SimpleChannelInboundHandler<String> {

	private static MessageHandler messageHandler = new MessageHandler();

	private Handler handler;

	private MessageHandler() {
	}

	public static MessageHandler getInstance() {
		return messageHandler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, String line) throws Exception {
		// Copied to a local so that a setHandler call between the null check and the send cannot
		// make the send hit null.
		Handler h = handler;
		if (h == null || line.trim().length() == 0) {
			return;
		}
		Message msg = h.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("message", line);
		msg.setData(bundle);
		h.sendMessage(msg);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		cause.printStackTrace();
		ctx.close();
	}
}
