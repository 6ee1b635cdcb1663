/*
 * Checks that the IM client's Netty pipeline from TelnetClientInitializer cuts a byte stream into
 * whole lines, wherever the reads split it. Each line reaches MessageHandler's Handler as the
 * "message" string of the message's data Bundle. A local ServerSocket acts as the server: it
 * writes two full lines and the start of a third, then completes the third later.
 */
package com.telvivex.androidim;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvivex.androidim.socket.MessageHandler;
import com.telvivex.androidim.socket.TelnetClientInitializer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImFramingTest {

	@Test
	public void eachLineReachesTheScreenHandlerWhateverTheReads() throws Exception {
		final List<String> got = new ArrayList<String>();
		// The Handler runs on the main looper, so only the main thread touches got.
		MessageHandler.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.getData().getString("message"));
			}
		});
		// A single event-loop thread is enough, and it is shut down in finally even if an
		// assertion fails.
		NioEventLoopGroup group = new NioEventLoopGroup(1);
		// Port 0 picks a free loopback port, and a backlog of 1 is enough for the one client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Channel ch = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new TelnetClientInitializer())
					.connect(server.getInetAddress(), server.getLocalPort()).sync().channel();
			try (Socket s = server.accept()) {
				OutputStream out = s.getOutputStream();
				// The third line is cut off mid-JSON, so only two messages may arrive until the
				// rest is written. The second line holds non-ASCII text to check UTF-8 decoding.
				out.write("{\"cmd\":0}\r\n{\"cmd\":\"第二\"}\r\n{\"cmd\":".getBytes(StandardCharsets.UTF_8));
				out.flush();
				waitFor(() -> got.size() == 2);
				out.write("3}\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				waitFor(() -> got.size() == 3);
			}
			ch.close();
		} finally {
			group.shutdownGracefully();
		}
		// The line terminators are stripped, so each delivered string is the line's text alone.
		assertEquals(Arrays.asList("{\"cmd\":0}", "{\"cmd\":\"第二\"}", "{\"cmd\":3}"), got);
	}
}
