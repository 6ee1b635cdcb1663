/*
 * A single shared Netty socket client for one live room. start picks a server from the room's
 * list, connects, and sends a join packet. Each received packet reaches ChannelBufferProcess,
 * which updates the in-room user lists and forwards the packet as a Bundle in a Message to the
 * public handler. changeServerIP moves to the next server on a background thread; after the last
 * server it resets the index and posts a local code 3 packet. safeStop closes the channel, frees
 * the bootstrap, and clears all user state. handler and room must be set before start is called.
 */
package com.telvivex.sdk.sockets;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.TsIpAndPort;
import com.telvivex.sdk.util.Utility;

import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ConnectTimeoutException;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.json.JSONObject;

/**
 * 房间socket客户端(单例)。
 * 包格式: [int32 小字节序 整包长度(含这4字节)][int32 小字节序 命令字][UTF-8 JSON]。
 * 服务器发来的命令字即MyHandler的code, JSON的整数和字符串字段原名放入Bundle;
 * "message"为整段JSON(JSON带message字段时为该字段), 聊天包另给"message2"和"username"。
 */
public class SocketsServer {

	// 客户端请求命令字
	public static final int CMD_JOIN = 200;
	public static final int CMD_CHAT = 201;
	public static final int CMD_STAGE = 202;
	public static final int CMD_ROOM_STAGE = 203;
	public static final int CMD_HORN = 204;
	public static final int CMD_PACKAGE = 205;
	public static final int CMD_PACKAGE_HORN = 206;
	public static final int CMD_PACKAGE_FLIP = 207;
	public static final int CMD_PACKAGE_FIRE = 208;
	public static final int CMD_KICK = 209;
	public static final int CMD_BAN = 210;
	public static final int CMD_HIDE = 211;
	public static final int CMD_OPEN_BOX = 212;
	public static final int CMD_BOX_ACCOUNT = 213;

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Created when the class loads; getInstance always returns this same object.
	 */
	private static SocketsServer instance = new SocketsServer();

	/**
	 * Must be set before start. Every decoded packet and every locally posted packet is sent to
	 * it. If it is null, ChannelBufferProcess catches the resulting exception and only logs it.
	 */
	public Handler handler;
	/**
	 * start and changeServerIP read its server list, and the join packet sends its room id.
	 */
	public Room room;

	private ClientBootstrap bootstrap;
	private Channel channel;
	/**
	 * Counts the servers tried so far. start uses it modulo the list size, and changeServerIP sets
	 * it back to 0 only after the whole list has been tried.
	 */
	private int serverIndex = 0;
	/**
	 * This user's own id, taken from the code 1 packet. It is 0 until that packet arrives and
	 * again after safeStop. It is used to recognise this user's own code 6 entry.
	 */
	private int m_nUserId = 0;
	/**
	 * Copy-on-write lists let the UI read while the Netty thread writes. Their iterators work on a
	 * snapshot, so removeUser can delete entries inside its loop.
	 */
	private final List<UserInfoEx> m_arrUserInfo = new CopyOnWriteArrayList<UserInfoEx>();
	/**
	 * Users who left or were kicked, newest first, so getHisUserInfoByid can still find them.
	 */
	private final List<UserInfoEx> m_arrHisUserInfo = new CopyOnWriteArrayList<UserInfoEx>();
	/**
	 * Change records from code 41 packets, appended in arrival order and cleared only by safeStop.
	 */
	private final List<UserInfoChange> m_arrUserCh = new CopyOnWriteArrayList<UserInfoChange>();

	public static SocketsServer getInstance() {
		return instance;
	}

	// 连接当前服务器并发送进房请求
	public void start() {
		List<TsIpAndPort> list = room.getSrvlist();
		// With no servers, it posts the local code 3 packet and does not connect.
		if (list == null || list.size() == 0) {
			post(3, "{\"nParam0\":0}");
			return;
		}
		// For example, with 3 servers and serverIndex 4, the modulo selects server 1.
		TsIpAndPort server = list.get(serverIndex % list.size());
		bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		// Sets a ten-second connect limit. The awaitUninterruptibly call below can block the
		// calling thread for up to that long.
		bootstrap.setOption("connectTimeoutMillis", 10000);
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				// Each channel gets a new pipeline, with MessageDecoder first and
				// MessageClientHandler after it.
				return Channels.pipeline(new MessageDecoder(), new MessageClientHandler());
			}
		});
		ChannelFuture future = bootstrap.connect(
				new InetSocketAddress(server.getIpaddress(), server.getPort())).awaitUninterruptibly();
		// Any connect failure other than a timeout posts the local code 3 packet immediately.
		if (!future.isSuccess()) {
			// 连接超时由MessageClientHandler换服务器
			if (!(future.getCause() instanceof ConnectTimeoutException))
				post(3, "{\"nParam0\":0}");
			return;
		}
		// channel must be set before the join packet is sent, because send drops all writes while
		// channel is null.
		channel = future.getChannel();
		JSONObject json = new JSONObject();
		try {
			json.put("m_nUserId", Utility.user.getUserid());
			json.put("m_nRoomId", room.getRoomid());
			// A null sign is sent as an empty string so the sign key is always present.
			json.put("sign", Utility.user.getSign() == null ? "" : Utility.user.getSign());
		} catch (Exception e) {
		}
		send(CMD_JOIN, json);
	}

	public void safeStop() {
		if (channel != null) {
			// Waits for the close to finish, then releaseExternalResources shuts down the
			// executors created in start. This order closes the channel before its threads stop.
			channel.close().awaitUninterruptibly();
			channel = null;
		}
		if (bootstrap != null) {
			bootstrap.releaseExternalResources();
			bootstrap = null;
		}
		// Clearing the lists and m_nUserId means a reconnect rebuilds all room state from the new
		// server's packets.
		m_arrUserInfo.clear();
		m_arrHisUserInfo.clear();
		m_arrUserCh.clear();
		m_nUserId = 0;
	}

	// 连接或读取超时: 换下一个服务器
	public void changeServerIP(boolean isReadTimeout) {
		// The increment runs on the caller's thread before the worker starts, so start sees the
		// new index.
		serverIndex++;
		// safeStop and start both block on Netty futures. Running them on this new thread keeps
		// that wait off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				safeStop();
				// For example, with 3 servers, indexes 1 and 2 each trigger a retry. When the
				// index reaches 3 it resets to 0 and the local code 3 packet is posted.
				if (serverIndex < room.getSrvlist().size()) {
					start();
				} else {
					serverIndex = 0;
					post(3, "{\"nParam0\":0}");
				}
			}
		}.start();
	}

	// 处理一个完整的包
	public void ChannelBufferProcess(ChannelBuffer btData) {
		// Offsets are absolute. The header is 8 bytes and the declared length includes it, so the
		// JSON body is length minus 8 bytes; a length of 20 gives a 12-byte body.
		int length = btData.getInt(0);
		int code = btData.getInt(4);
		String json = btData.toString(8, length - 8, UTF8);
		try {
			JSONObject jo = new JSONObject(json);
			Bundle b = new Bundle();
			b.putString("message", json);
			if (code == 1) {
				// Here and in the branches below, getInt and getString throw when a key is
				// missing. The packet is then logged and never reaches the handler.
				m_nUserId = jo.getInt("m_nUserId");
				Utility.user.setmUserid(m_nUserId);
			} else if (code == 6) {
				UserInfoEx infoEx = new UserInfoEx();
				infoEx.m_nUserInfo = new UserInfo(jo);
				infoEx.m_nAddFlag = jo.getInt("m_nAddFlag");
				// Any existing entry with the same id is removed first, so a repeated add packet
				// still leaves only one entry per user. Passing false keeps that old entry out of
				// the history list.
				removeUser(infoEx.m_nUserInfo.m_nUserId, false);
				m_arrUserInfo.add(infoEx);
				// 自己在房间中的标志(管理、隐身...)
				if (infoEx.m_nUserInfo.m_nUserId == m_nUserId) {
					Utility.user.setRoomFlag(infoEx.m_nUserInfo.m_nUserFlag);
					Utility.user.setRoomExFlag(infoEx.m_nUserInfo.m_nUserExFlag);
				}
			} else if (code == 7) {
				// Users who leave or are kicked move to the history list instead of disappearing.
				removeUser(jo.getInt("m_nUserId"), true);
			} else if (code == 24) {
				removeUser(jo.getInt("m_nKickedUserId"), true);
			} else if (code == 41) {
				m_arrUserCh.add(new UserInfoChange(jo));
			} else if (code == 10 || code == 11 || code == 12) {
				ChatInfo chat = new ChatInfo();
				chat.SetSendChatUserId(jo.getInt("m_nSendChatUserId"));
				chat.SetRecvChatUserId(jo.getInt("m_nRecvChatUserId"));
				if (code == 11)
					chat.ProcessDataP(jo.getString("m_strChatContent"));
				else
					chat.ProcessData(jo.getString("m_strChatContent"));
				// The username key holds the sender's numeric id, not a name.
				b.putString("message2", chat.m_strChatContent2);
				b.putInt("username", chat.m_nSendChatUserId);
				// Putting message into jo makes the key loop below store the processed chat
				// content under message, replacing the raw JSON.
				jo.put("message", chat.m_strChatContent);
			}
			// Only Integer and String values are copied. Longs, doubles, booleans, arrays and
			// nested objects are left out of the Bundle. A JSON key named code is overwritten
			// right after by the packet's code.
			for (Iterator<?> keys = jo.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				Object value = jo.get(key);
				if (value instanceof Integer)
					b.putInt(key, (Integer) value);
				else if (value instanceof String)
					b.putString(key, (String) value);
			}
			b.putInt("code", code);
			Message msg = new Message();
			msg.setData(b);
			// sendMessage queues the message on the handler's looper, so the handler processes it
			// there, not on this thread.
			handler.sendMessage(msg);
		} catch (Exception e) {
			Log.v("SocketsServer", "code " + code, e);
		}
	}

	/**
	 * Sends a locally built frame through the same decode path as received packets, so the handler
	 * cannot tell the two apart.
	 */
	private void post(int code, String json) {
		ChannelBufferProcess(frame(code, json));
	}

	// 组包
	static ChannelBuffer frame(int cmd, String json) {
		byte[] body = json.getBytes(UTF8);
		// The buffer is little-endian, so both header ints are written low byte first. For
		// example, a 12-byte body gives a length field of 20.
		ChannelBuffer buf = ChannelBuffers.buffer(ByteOrder.LITTLE_ENDIAN, 8 + body.length);
		buf.writeInt(8 + body.length);
		buf.writeInt(cmd);
		buf.writeBytes(body);
		return buf;
	}

	private void removeUser(int userId, boolean toHistory) {
		// Loops over the copy-on-write snapshot, so removing inside the loop is allowed and every
		// matching entry is removed. With toHistory set, each removed entry is inserted at history
		// index 0.
		for (UserInfoEx infoEx : m_arrUserInfo) {
			if (infoEx.m_nUserInfo.m_nUserId == userId) {
				m_arrUserInfo.remove(infoEx);
				if (toHistory)
					m_arrHisUserInfo.add(0, infoEx);
			}
		}
	}

	private void send(int cmd, JSONObject json) {
		// While there is no channel, for example before connecting or after safeStop, writes are
		// silently dropped.
		if (channel != null)
			channel.write(frame(cmd, json.toString()));
	}

	private void send(int cmd, Object... keyValues) {
		JSONObject json = new JSONObject();
		try {
			// keyValues alternates String keys and their values. A key that is not a String, or an
			// odd number of arguments, ends the loop through the catch, and the pairs added so far
			// are still sent.
			for (int i = 0; i < keyValues.length; i += 2)
				json.put((String) keyValues[i], keyValues[i + 1]);
		} catch (Exception e) {
		}
		send(cmd, json);
	}

	public int getM_nUserId() {
		return m_nUserId;
	}

	// 按财富等级排序的用户列表
	public List<UserInfoEx> getM_arrUserInfo() {
		// Sorts a copy with the highest m_nUserLevel first; the live list keeps arrival order. For
		// example, levels 3, 9 and 5 come out as 9, 5, 3.
		List<UserInfoEx> list = new ArrayList<UserInfoEx>(m_arrUserInfo);
		Collections.sort(list, new Comparator<UserInfoEx>() {
			public int compare(UserInfoEx a, UserInfoEx b) {
				return b.m_nUserInfo.m_nUserLevel - a.m_nUserInfo.m_nUserLevel;
			}
		});
		return list;
	}

	public List<UserInfoEx> getUserInfoNoSort() {
		// Returns the live list itself, so callers see later changes and can also modify it.
		return m_arrUserInfo;
	}

	public List<UserInfoChange> getm_arrUserCh() {
		return m_arrUserCh;
	}

	// 不在房间时返回用户ID为0的空对象
	public UserInfoEx getUserInfoByid(int userId) {
		for (UserInfoEx infoEx : m_arrUserInfo) {
			if (infoEx.m_nUserInfo.m_nUserId == userId)
				return infoEx;
		}
		return new UserInfoEx();
	}

	// 已离开房间的用户也能找到
	public UserInfoEx getHisUserInfoByid(int userId) {
		UserInfoEx infoEx = getUserInfoByid(userId);
		for (UserInfoEx his : m_arrHisUserInfo) {
			// History is searched only when the live list has no match. Because history is newest
			// first and the id check fails once a match is assigned, the newest history entry
			// wins.
			if (infoEx.m_nUserInfo.m_nUserId == 0 && his.m_nUserInfo.m_nUserId == userId)
				infoEx = his;
		}
		return infoEx;
	}

	public void SendChatMsg(int nSendUserId, int nRecvUserId, String strMsg, String strFont,
			int nFontSize, int nFontColor, int nFontStyle, int nReserve, int nMsgType) {
		// The packet carries the two ids, the content, and nMsgType.
		send(CMD_CHAT, "m_nSendChatUserId", nSendUserId, "m_nRecvChatUserId", nRecvUserId,
				"m_strChatContent", strMsg, "m_nMsgType", nMsgType);
	}

	public void SendStageMsg(int nUserId, int nDestUserId, String strSndUserName,
			String strRcvUserName, int nStageId, int nStageNum) {
		sendStage(CMD_STAGE, nUserId, nDestUserId, strSndUserName, strRcvUserName, nStageId, nStageNum);
	}

	public void SendRoomStageMsg(int nUserId, int nDestUserId, String strSndUserName,
			String strRcvUserName, int nStageId, int nStageNum) {
		sendStage(CMD_ROOM_STAGE, nUserId, nDestUserId, strSndUserName, strRcvUserName, nStageId, nStageNum);
	}

	/**
	 * Both gift commands use the same body layout and differ only in the command word.
	 */
	private void sendStage(int cmd, int nUserId, int nDestUserId, String strSndUserName,
			String strRcvUserName, int nStageId, int nStageNum) {
		send(cmd, "m_nUserID", nUserId, "m_nDestUserID", nDestUserId, "m_strSndUserName",
				strSndUserName, "m_strRcvUserName", strRcvUserName, "m_nStageID", nStageId,
				"m_nStageNumb", nStageNum);
	}

	// 付费喇叭: 3 小喇叭, 12 飞屏
	public void sendHornMsg(String strMsg, int nType) {
		send(CMD_HORN, "message", strMsg, "wCmd", nType);
	}

	public void SendPackageMsg(String json, int toUserId) {
		try {
			// The caller's JSON is sent as given. If the string is not valid JSON, nothing is
			// sent.
			send(CMD_PACKAGE, new JSONObject(json));
		} catch (Exception e) {
		}
	}

	public void SendPackageHornMsg(String strMsg, int packageId) {
		send(CMD_PACKAGE_HORN, "message", strMsg, "packageid", packageId);
	}

	public void SendPackageFlipMsg(String strMsg, int packageId) {
		send(CMD_PACKAGE_FLIP, "message", strMsg, "packageid", packageId);
	}

	public void SendPackageFireMsg(int packageId) {
		send(CMD_PACKAGE_FIRE, "packageid", packageId);
	}

	public void kickUserOutRoom(int userId, int kind) {
		send(CMD_KICK, "m_nKickedUserId", userId, "kind", kind);
	}

	public void banUserSpeaking(int userId) {
		// The ban uses the same m_nKickedUserId key as the kick packet, sent under the ban command
		// word.
		send(CMD_BAN, "m_nKickedUserId", userId);
	}

	// 1 隐身, 0 显身
	public void HideOrShowUserSelf(int flag) {
		send(CMD_HIDE, "nParam0", flag);
	}

	public void requestKaibaoxiang() {
		// With no arguments the body is an empty JSON object, so the frame is 10 bytes: the 8-byte
		// header plus {}.
		send(CMD_OPEN_BOX);
	}

	public void getMyBaoxiangAccount() {
		send(CMD_BOX_ACCOUNT);
	}
}
