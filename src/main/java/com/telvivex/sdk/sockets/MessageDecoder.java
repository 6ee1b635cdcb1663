/*
 * Frames incoming socket bytes into ChannelBuffers for the Netty pipeline. The active decode
 * override passes every readable byte on as one little-endian copy and does not call the
 * superclass framing. decode0331 and decodeback are alternative framings that nothing in this file
 * calls. decode0331 reads a little-endian length at absolute index 0 that counts its own 4-byte
 * header. decodeback reads a length in the buffer's own order that excludes the header, and
 * returns the payload as a String.
 */
package com.telvivex.sdk.sockets;

import android.util.Log;

import java.nio.ByteOrder;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.buffer.LittleEndianHeapChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

@ChannelHandler.Sharable
public class MessageDecoder extends LengthFieldBasedFrameDecoder {

	public MessageDecoder() {
		super(1024 * 1024, 0, 4); // 最大帧1MB，长度字段从偏移0开始，占4个字节
	}

	// 把整个缓冲区按小字节序复制出来
	protected Object decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buf) throws Exception {
		// Returning null tells the frame decoder to wait for more data; the copy below consumes
		// all readable bytes, so nothing stays cumulated.
		if (!buf.readable()) {
			return null;
		}
		ChannelBuffer dst = null;
		// 取出已收到的全部字节, 不足一个包的零头由MessageClientHandler拼接
		if (buf.readable()) {
			byte[] all = new byte[buf.readableBytes()];
			buf.readBytes(all);
			dst = ChannelBuffers.copiedBuffer(ByteOrder.LITTLE_ENDIAN,
					all);
		}
		// 按小字节序读取长度值并做判断
		else {
			byte[] read = new byte[4];
			buf.getBytes(0, read);
			LittleEndianHeapChannelBuffer kukbuf = new LittleEndianHeapChannelBuffer(
					read);
			int thelen = kukbuf.getInt(kukbuf.readerIndex());
			if (buf.readableBytes() < thelen) {// 总的缓存区还没内容到那个长度，等待下一次reader事件

				Log.v("MessageDecoder:decode",
						"=================buffer.readableBytes() < dataLength");
			}

			else if (thelen <= buf.capacity()) {// 总的缓存区容量不小于这个长度值，读出一个包
				Log.v("MessageDecoder:decode",
						"=================buffer.readableBytes()==== " + thelen
								+ "..." + buf.capacity());
				byte[] bytes = new byte[thelen];
				buf.readerIndex(0);
				buf.readBytes(bytes);

				dst = ChannelBuffers.copiedBuffer(ByteOrder.LITTLE_ENDIAN,
						bytes);
			} else// 发生粘包事件
			{
				Log.v("MessageDecoder:decode",
						"=================发生粘包事件,先执行部分");
				byte[] again = new byte[thelen];
				buf.readerIndex(0);
				buf.readBytes(again);
				dst = ChannelBuffers.copiedBuffer(ByteOrder.LITTLE_ENDIAN,
						again);

			}

		}

		return dst;
	}

	/**
	 * Reads from absolute index 0 and measures against capacity(), so its results hold only when
	 * the readable data starts at index 0 and fills the buffer.
	 */
	protected Object decode0331(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buf) throws Exception {
		ChannelBuffer dst = null;
		// 如果缓冲区没累计到4个字节，就不做处理
		if (buf.readableBytes() < 4) {
			dst = null;
		}
		// 累计到至少4个字节，则开始读取长度值并做判断
		else {
			byte[] read = new byte[4];
			buf.getBytes(0, read);

			LittleEndianHeapChannelBuffer kukbuf = new LittleEndianHeapChannelBuffer(
					read);
			int thelen = kukbuf.getInt(kukbuf.readerIndex());
			if (buf.readableBytes() < thelen) {// 总的缓存区还没内容到那个长度，等待下一次reader事件

				Log.v("MessageDecoder:decode",
						"=================buffer.readableBytes() < dataLength");
			}

			else if (thelen == buf.capacity()) {// 缓存区正好是一个完整的包
				Log.v("MessageDecoder:decode",
						"=================buffer.readableBytes()==== " + thelen
								+ "..." + buf.capacity());
				byte[] bytes = new byte[thelen];
				buf.readerIndex(0);
				buf.readBytes(bytes);

				dst = ChannelBuffers.copiedBuffer(ByteOrder.LITTLE_ENDIAN,
						bytes);
			} else// 发生粘包事件
			{
				Log.v("MessageDecoder:decode", "=================发生粘包事件,"
						+ "判断是否完整.....");
				byte[] again = new byte[buf.capacity()];
				buf.readerIndex(0);
				buf.readBytes(again);
				dst = ChannelBuffers.copiedBuffer(ByteOrder.LITTLE_ENDIAN,
						again);
				// Example: capacity 30, first length 10, second length 20 read at offset 10; 30 is
				// not below 10+20, so all 30 bytes are returned with readerIndex at 14, just past
				// the second header.
				dst.readerIndex(thelen);
				int thelen2 = dst.readInt();
				if (buf.capacity() < thelen + thelen2) {// 第二个包还不完整
					Log.v("MessageDecoder:decode", "=================包不完整，等待下一次读事件");
					// Rewinds so that the next read event sees both packets again from index 0.
					buf.readerIndex(0);
					dst = null;
				} else {
					Log.v("MessageDecoder:decode", "=================包完整，执行"
							+ buf.capacity() + ":::" + (thelen + thelen2));
				}

			}

		}

		return dst;
	}

	protected Object decodeback(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {

		if (buffer.readableBytes() < 4) {
			return null;
		}
		String returnMessage = null;

		// The length excludes its own 4 bytes and is read without consuming, so a length of 5
		// needs 9 readable bytes.
		int dataLength = buffer.getInt(buffer.readerIndex());
		if (buffer.readableBytes() < dataLength + 4) {
			return null;
		}
		// Any bytes after this payload stay in the buffer for the next call.
		buffer.skipBytes(4);
		byte[] decoded = new byte[dataLength];
		buffer.readBytes(decoded);
		// Decodes with the platform default charset.
		returnMessage = new String(decoded);

		return returnMessage;
	}

}
