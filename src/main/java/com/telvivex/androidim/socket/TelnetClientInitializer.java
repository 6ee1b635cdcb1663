/*
 * Builds each socket channel's pipeline. The order matters: inbound bytes go through the framer
 * and then the decoder before reaching MessageHandler, and outbound strings go through the
 * encoder.
 */
package com.telvivex.androidim.socket;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

/**
 * IM 连接的管道: 按行分帧 (\n 或 \r\n), UTF-8 字符串编解码, 每行交给 MessageHandler。
 */
public class TelnetClientInitializer extends ChannelInitializer<SocketChannel> {

	/**
	 * 1 MiB limit; LineBasedFrameDecoder fails any line longer than this with a
	 * TooLongFrameException.
	 */
	private static final int MAX_LINE = 1024 * 1024;

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();
		pipeline.addLast("framer", new LineBasedFrameDecoder(MAX_LINE));
		pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
		pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
		pipeline.addLast("handler", MessageHandler.getInstance());
	}
}
