/*
 * Reassembles length-prefixed packets from the Netty byte stream and hands each complete packet to
 * SocketsServer.ChannelBufferProcess. Each incoming chunk is appended to a pending buffer. The
 * first four bytes of the pending data give the whole packet length, header included, and complete
 * packets are cut off the front in a loop. On an exception the channel is closed and, for
 * timeouts, SocketsServer is told to change server address.
 */
package com.telvivex.sdk.sockets;

import android.util.Log;

import java.nio.ByteOrder;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ConnectTimeoutException;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.ReadTimeoutException;

@ChannelHandler.Sharable
public class MessageClientHandler extends SimpleChannelUpstreamHandler {
	
	// 尚未处理完的接收数据
	private ChannelBuffer btTemp;
	
	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		
	}
	
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		
		
		if (btTemp == null) {
			// The first chunk becomes the pending buffer directly, without a copy.
			btTemp = (ChannelBuffer) e.getMessage();
		} else {
			// Setting the indices to span the full capacity makes writeBytes copy every pending
			// byte, and the new chunk then follows it. For example, 3 pending bytes plus a 10-byte
			// chunk give a 13-byte little-endian buffer.
			btTemp.readerIndex(0);
			btTemp.writerIndex(btTemp.capacity());
			ChannelBuffer buffer = (ChannelBuffer) e.getMessage();

			ChannelBuffer BtResults = ChannelBuffers.buffer(
					ByteOrder.LITTLE_ENDIAN, btTemp.capacity()
							+ buffer.capacity());
			BtResults.writeBytes(btTemp);
			BtResults.writeBytes(buffer);
			btTemp = BtResults;
		}


		// 包头前4字节为整包长度; 一次可能收到多个包
		while (btTemp != null && btTemp.capacity() >= 4) {
			btTemp.readerIndex(0);
			btTemp.writerIndex(btTemp.capacity());
			// Example: with 13 pending bytes and a length of 8, the first 8 bytes go out as one
			// packet and the remaining 5 become the new pending buffer. Because 5 ≥ 4, the loop
			// then reads the next length.
			int length = btTemp.getInt(0);

			// Exact fit: the pending buffer becomes null, which ends the loop, and the next
			// message starts fresh.
			if (length == btTemp.capacity()) {
				ChannelBuffer btData = ChannelBuffers.buffer(
						ByteOrder.LITTLE_ENDIAN, length);
				btTemp.readerIndex(0);
				btTemp.readBytes(btData, 0, length);
				SocketsServer.getInstance().ChannelBufferProcess(btData);
				btTemp = null;
			} else if (length <= btTemp.capacity()) {
				ChannelBuffer btData = ChannelBuffers.buffer(
						ByteOrder.LITTLE_ENDIAN, length);
				btTemp.readerIndex(0);
				btTemp.readBytes(btData, 0, length);
				SocketsServer.getInstance().ChannelBufferProcess(btData);
				ChannelBuffer btTemp2 = ChannelBuffers.buffer(
						ByteOrder.LITTLE_ENDIAN, btTemp.capacity() - length);
				btTemp.readerIndex(length);
				btTemp.readBytes(btTemp2, 0, btTemp.capacity() - length);
				btTemp = btTemp2;
			} else {
				// The declared length exceeds the bytes held, so the partial packet is kept until
				// more data arrives.
				break;
			}
		}
	}
	
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		Log.v("MessageClientHandler", "exceptionCaught", e.getCause());
		e.getChannel().close();
		Throwable ex = e.getCause();
		// A connect timeout calls changeServerIP(false) and a read timeout calls
		// changeServerIP(true); any other exception only closes the channel.
		if (ex instanceof ConnectTimeoutException)
			SocketsServer.getInstance().changeServerIP(false);
		else if (ex instanceof ReadTimeoutException)
			SocketsServer.getInstance().changeServerIP(true);
	}
}
