/*
 * Tests SocketsServer, the room socket client, at three levels. The MessageDecoder and
 * MessageClientHandler pipeline is fed raw bytes through a Netty DecoderEmbedder,
 * ChannelBufferProcess is fed single frames, and the whole client runs against the stub RoomServer
 * and egg TCP server that StubServers starts. Each Message the client hands to its handler is kept
 * as its Bundle in got, in arrival order, and codes() reads their "code" ints. capture installs
 * that handler on the shared singleton before each test and stop shuts the client down after it.
 * Frames are built and read with RoomServer.frame and readFrame as a code plus a JSON body.
 */
package com.telvivex.sdk.sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvivex.TestSupport;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.TcpUtil;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.RoomServer;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room socket protocol: framing, payloads, the round trip through RoomServer, and the egg server. */
@RunWith(RobolectricTestRunner.class)
public class RoomSocketTest {

	/**
	 * Filled only when the main looper runs, so each test idles the looper or waits before reading
	 * it.
	 */
	private final List<Bundle> got = new ArrayList<Bundle>();
	private final SocketsServer client = SocketsServer.getInstance();

	@Before
	public void capture() {
		// The handler is bound to the main looper, so messages land in got only when that looper
		// is run.
		client.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only the data Bundle is kept; the code is read from its "code" key, not from
				// msg.what.
				got.add(msg.getData());
			}
		};
	}

	@After
	public void stop() {
		client.safeStop();
	}

	@Test
	public void framesJoinedOrSplitInReadsAreEachHandledOnce() {
		DecoderEmbedder<Object> pipe = new DecoderEmbedder<Object>(new MessageDecoder(), new MessageClientHandler());
		byte[] a = RoomServer.frame(39, "{\"youkecount\":2}"), b = RoomServer.frame(1000, "{\"message\":\"提示\"}");
		// Two whole frames in one buffer must be split by the decoder and dispatched in order: 39,
		// then 1000.
		pipe.offer(ChannelBuffers.copiedBuffer(a, b));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(39, 1000), codes());
		assertEquals(2, got.get(0).getInt("youkecount"));
		assertEquals("提示", got.get(1).getString("message"));
		// A frame missing its last two bytes must be held back, so the count stays at 2.
		pipe.offer(ChannelBuffers.copiedBuffer(Arrays.copyOfRange(a, 0, a.length - 2)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
		// The final two bytes complete the held frame, which is dispatched once, making the codes
		// 39, 1000, 39.
		pipe.offer(ChannelBuffers.copiedBuffer(Arrays.copyOfRange(a, a.length - 2, a.length)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(39, 1000, 39), codes());
	}

	@Test
	public void userAndChatPayloadsFillTheUserListsAndTheBundlesMyHandlerReads() {
		// Local user id 5 matches the chat's m_nRecvChatUserId, and the chat text is expected to
		// name the sender, whose name comes from the code 6 user message before it.
		Utility.user = new User(5);
		process(6, "{\"m_nUserId\":7,\"m_strUserName\":\"小明\",\"m_nAddFlag\":1}");
		process(10, "{\"m_nSendChatUserId\":7,\"m_nRecvChatUserId\":5,\"m_strChatContent\":\"你好\"}");
		process(7, "{\"m_nUserId\":7}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(6, 10, 7), codes());
		Bundle chat = got.get(1);
		assertTrue(chat.getString("message"), chat.getString("message").contains("小明") && chat.getString("message").contains("您"));
		assertEquals("你好", chat.getString("message2"));
		assertEquals(7, chat.getInt("username"));
		// After code 7 the current-user lookup gives an entry whose id is 0, while the history
		// lookup still holds the name.
		assertEquals(0, client.getUserInfoByid(7).m_nUserInfo.m_nUserId);
		assertEquals("小明", client.getHisUserInfoByid(7).m_nUserInfo.m_strUserName);
	}

	@Test
	public void roomServerJoinsBySignRelaysChatAndChargesGifts() throws Exception {
		StubServers.start();
		Store s = StubServers.store();
		// Each login name uses the user count at the time of its call; the second call runs after
		// the first user is added, so the two names differ.
		Store.User me = s.addUser("sock" + s.users().size(), "p", "甲"), other = s.addUser("sock" + s.users().size(), "p", "乙");
		RoomApi.Room room = RoomApi.rooms().get(0);
		Socket bad = join(other.id, room.id, "wrong");
		// A wrong sign must draw a code 3 frame; the 10 second socket timeout turns a missing
		// reply into a failure instead of a hang.
		assertEquals(3, next(bad.getInputStream(), 3)[0]);
		Socket peer = join(other.id, room.id, other.token);
		InputStream in = peer.getInputStream();

		Utility.user = new User(me.id);
		Utility.user.setSign(me.token);
		Room r = new Room(new JSONObject(ApiServer.json(RoomApi.roomJson(room))));
		// The server list is built from the agent list and the two ports, as the client needs
		// before start.
		r.setSrvlist(RoomUtils.getIpAndPortList(r.getAgentsrvlist(), 0, r.getPort_ctc(), r.getPort_cnc()));
		client.room = r;
		client.start();
		// Seeing the peer in its user list shows the client joined the room and got the member
		// list.
		TestSupport.waitFor(() -> client.getUserInfoByid(other.id).m_nUserInfo.m_nUserId == other.id);
		JSONObject arrival;
		// The peer can receive several code 6 frames, so they are skipped until the one for this
		// client's user.
		do {
			arrival = (JSONObject) next(in, 6)[1];
		} while (arrival.getInt("m_nUserId") != me.id);
		assertEquals("甲", arrival.getString("m_strUserName"));
		assertEquals(1, arrival.getInt("m_nAddFlag"));

		client.SendChatMsg(me.id, 0, "大家好", "", 0, 0, 0, 0, 1);
		JSONObject chat = (JSONObject) next(in, 10)[1];
		assertEquals("大家好", chat.getString("m_strChatContent"));
		assertEquals(me.id, chat.getInt("m_nSendChatUserId"));
		// The peer sends code 201 addressed to this user, and the client is expected to report it
		// as code 11 with the text in message2.
		peer.getOutputStream().write(RoomServer.frame(201, "{\"m_nRecvChatUserId\":" + me.id
				+ ",\"m_strChatContent\":\"悄悄话\",\"m_nMsgType\":2}"));
		TestSupport.waitFor(() -> codes().contains(11));
		assertEquals("悄悄话", got.get(codes().indexOf(11)).getString("message2"));

		client.SendStageMsg(me.id, other.id, "甲", "乙", 2, 1);
		TestSupport.waitFor(() -> codes().contains(14));
		// Before any balance is given, the reply's m_nResult is 1.
		assertEquals(1, got.get(codes().indexOf(14)).getInt("m_nResult"));
		s.giveBalance(me.id, 150);
		// Clearing makes indexOf(14) find the reply to the second request, not the first.
		got.clear();
		client.SendStageMsg(me.id, other.id, "甲", "乙", 2, 1);
		assertEquals(2, ((JSONObject) next(in, 13)[1]).getInt("m_nStageID"));
		TestSupport.waitFor(() -> codes().contains(14));
		assertEquals(50, got.get(codes().indexOf(14)).getInt("m_nDotMoney"));
		// Worked numbers: balance 150, the stage request costs 100, so 50 remains, matching
		// m_nDotMoney, and the other user's balance goes from 0 to 100.
		assertEquals(50, s.user(me.id).balance);
		assertEquals(100, s.user(other.id).balance);
		peer.close();
	}

	@Test
	public void eggServerChargesTheHammerBeforeItPaysAPrize() throws Exception {
		StubServers.start();
		Store s = StubServers.store();
		Store.User u = s.addUser("egg" + s.users().size(), "p", "蛋");
		try (InputStream in = new URL("http://api.videoportal.example/api/latestSetting").openStream()) {
			// The app settings are fetched from the stub API and set in Utility.baseInfo before
			// any TcpUtil call.
			Utility.baseInfo = ApiData.getInstance().getAppBaseInfo(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONObject req = new JSONObject().put("cmd", 1001).put("sign", u.token).put("pid", 55).put("num", 1);
		// With no balance the request gives success 0; the same request succeeds after 1000 is
		// added.
		assertEquals(0, new JSONObject(TcpUtil.getResultFromTcpServer(req)).getInt("success"));
		s.giveBalance(u.id, 1000);
		JSONObject res = new JSONObject(TcpUtil.getResultFromTcpServer(req));
		assertEquals(1, res.getInt("success"));
		// The test requires getamount, upoint and the stored balance after the charge and prize to
		// be one value.
		assertEquals(res.getInt("getamount"), res.getInt("upoint"));
		assertEquals(res.getInt("upoint"), s.user(u.id).balance);
		// The prize count must equal what the user's packages hold under that stage id, or 0 if it
		// holds none.
		assertEquals(res.getInt("stagenum"), (int) u.packages.getOrDefault(res.getInt("stageid"), 0));
	}

	private void process(int code, String json) {
		// Skips the decoder: the bytes of exactly one frame are wrapped with little-endian order
		// and handed straight to ChannelBufferProcess.
		client.ChannelBufferProcess(ChannelBuffers.wrappedBuffer(ByteOrder.LITTLE_ENDIAN, RoomServer.frame(code, json)));
	}

	private List<Integer> codes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (Bundle b : got) {
			codes.add(b.getInt("code"));
		}
		return codes;
	}

	private static Socket join(int userId, int roomId, String sign) throws Exception {
		Socket socket = new Socket("127.0.0.1", RoomServer.PORT);
		// This read timeout is what ends a wait in next for a code that never arrives.
		socket.setSoTimeout(10000);
		// Code 200 is the join request, carrying user id, room id and sign.
		socket.getOutputStream().write(RoomServer.frame(200,
				"{\"m_nUserId\":" + userId + ",\"m_nRoomId\":" + roomId + ",\"sign\":\"" + sign + "\"}"));
		return socket;
	}

	/** Reads frames until one with the code. */
	private static Object[] next(InputStream in, int code) throws Exception {
		while (true) {
			Object[] f = RoomServer.readFrame(in);
			// Frames with other codes are dropped here and are gone for any later call; f[0] is
			// the code and f[1] the parsed body.
			if ((Integer) f[0] == code) {
				return f;
			}
		}
	}
}
