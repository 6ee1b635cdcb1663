// Replacement IM server (fan groups) on 127.0.0.1:8023, netty 4: one JSON object per line each way, codes of CmdEnum.
// Logs users in by their imKey (the Store token); keeps the groups of hosts (room managers; group id = host user id) and of
// families (group id = family id, owned by the head host; FamilyApi's join and quit add and remove members), members, join
// requests and their answers, each group's chat backlog and every member's read position (unread counts on keep-alive).
package com.telvivex.stubs;

import com.telvivex.stubs.Store.User;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImStubServer {

	public static final int PORT = 8023;
	static final int CONNECT_MESS = 0, LOGIN_SERVER = 1, LOGIN_IM = 2, CMD_CHAT = 3, APPLY_IN_IM = 5, APPLY_IN_IM_RE = 6,
			USER_IM_LIST = 7, REC_IM_LIST = 8, SYSTEM_MESSAGE = 9, USER_QUIT_IM = 11, USER_LIST_IM = 12, IM_LEVEL_INFO = 16,
			IM_KEEP_ALIVE = 17, USER_JOIN_IM = 20, CMD_CHAT_LIST = 21, LOGOUT_IM = 22;
	/** Group of keep-alive counts that stands for the owner's unanswered join requests. */
	static final int SYSTEM_GROUP = 1;
	/** Group level -> most members. */
	static final int[][] LEVELS = { { 1, 100 }, { 2, 300 }, { 3, 1000 } };

	static class Member {
		int userId, level;
		long readId;
	}

	static class Group {
		int groupId, owner, level = 1;
		String name, notice;
		long createTime = System.currentTimeMillis();
		final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
		final List<JSONObject> messages = new ArrayList<JSONObject>();
	}

	static class Session {
		Channel channel;
		User user;
		String nick = "", pic = "";
		int inGroup;
	}

	private final Store store;
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final List<JSONObject> applies = new ArrayList<JSONObject>();
	private final Map<Channel, Session> sessions = new HashMap<Channel, Session>();
	private long nextId = 1;

	ImStubServer(Store store) {
		this.store = store;
	}

	/** Robolectric gives each sandbox its own copy of these classes: the newest copy takes the port over. */
	private static final String OWNER = "com.telvivex.stubs.im";

	void start() throws Exception {
		Object old = System.getProperties().get(OWNER);
		if (old instanceof AutoCloseable) {
			((AutoCloseable) old).close();
		}
		final EventLoopGroup boss = new NioEventLoopGroup(1), workers = new NioEventLoopGroup(2);
		final Channel server = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new LineBasedFrameDecoder(1024 * 1024), new StringDecoder(CharsetUtil.UTF_8),
								new StringEncoder(CharsetUtil.UTF_8), new SimpleChannelInboundHandler<String>() {
									@Override
									public void channelActive(ChannelHandlerContext ctx) throws Exception {
										synchronized (store) {
											Session s = new Session();
											s.channel = ctx.channel();
											sessions.put(ctx.channel(), s);
											send(s, reply(CONNECT_MESS, 0));
										}
									}

									@Override
									public void channelInactive(ChannelHandlerContext ctx) {
										synchronized (store) {
											sessions.remove(ctx.channel());
										}
									}

									@Override
									protected void channelRead0(ChannelHandlerContext ctx, String line) throws Exception {
										if (line.trim().isEmpty()) {
											return;
										}
										synchronized (store) {
											handle(sessions.get(ctx.channel()), new JSONObject(line));
										}
									}
								});
					}
				}).bind("127.0.0.1", PORT).sync().channel();
		System.getProperties().put(OWNER, (AutoCloseable) () -> {
			server.close().sync();
			boss.shutdownGracefully();
			workers.shutdownGracefully();
		});
	}

	private void handle(Session s, JSONObject j) throws Exception {
		int cmd = j.optInt("cmd");
		if (cmd == LOGIN_SERVER) {
			User u = store.user(j.optInt("userId"));
			if (u == null || !u.token.equals(j.optString("token"))) {
				send(s, reply(LOGIN_SERVER, 1));
				return;
			}
			s.user = u;
			s.nick = j.optString("nickName");
			s.pic = j.optString("picUrl");
			if (roomOf(u.id) != null) {
				group(u.id);
			}
			for (FamilyApi.Family f : FamilyApi.families()) {
				familyGroup(f);
			}
			send(s, reply(LOGIN_SERVER, 0));
			JSONArray mine = new JSONArray(), rec = new JSONArray(), levels = new JSONArray();
			for (Group g : groups.values()) {
				(g.members.containsKey(u.id) ? mine : rec).put(groupJson(g));
			}
			send(s, reply(USER_IM_LIST, 0).put("info", mine));
			send(s, reply(REC_IM_LIST, 0).put("info", rec));
			for (int[] l : LEVELS) {
				levels.put(new JSONObject().put("level", l[0]).put("maxNum", l[1]));
			}
			send(s, reply(IM_LEVEL_INFO, 0).put("info", levels));
			return;
		}
		if (s.user == null) {
			send(s, reply(cmd, 1));
			return;
		}
		int userId = s.user.id;
		Group g = groups.get(j.optInt("groupId"));
		Member me = g == null ? null : g.members.get(userId);
		if (cmd == IM_KEEP_ALIVE) {
			JSONArray info = new JSONArray();
			int pending = 0;
			for (JSONObject a : applies) {
				pending += groups.get(a.getInt("groupId")).owner == userId && a.getInt("opKind") == 0 ? 1 : 0;
			}
			if (pending > 0) {
				info.put(new JSONObject().put("groupId", SYSTEM_GROUP).put("num", pending));
			}
			for (Group each : groups.values()) {
				Member m = each.members.get(userId);
				int num = 0;
				for (JSONObject mess : m == null ? new ArrayList<JSONObject>() : each.messages) {
					num += mess.getLong("groupMessageId") > m.readId && mess.getInt("userId") != userId ? 1 : 0;
				}
				if (num > 0) {
					info.put(new JSONObject().put("groupId", each.groupId).put("num", num));
				}
			}
			send(s, reply(IM_KEEP_ALIVE, 0).put("info", info));
		} else if (cmd == LOGIN_IM) {
			if (me == null) {
				send(s, reply(LOGIN_IM, 1));
				return;
			}
			s.inGroup = g.groupId;
			send(s, reply(LOGIN_IM, 0).put("groupId", g.groupId));
			JSONArray users = new JSONArray(), backlog = new JSONArray();
			for (Member m : g.members.values()) {
				users.put(memberJson(g, m));
			}
			for (JSONObject mess : g.messages) {
				if (mess.getLong("groupMessageId") > me.readId) {
					backlog.put(mess);
				}
			}
			me.readId = nextId - 1;
			send(s, reply(USER_LIST_IM, 0).put("groupId", g.groupId).put("info", users));
			send(s, reply(CMD_CHAT_LIST, 0).put("groupId", g.groupId).put("info", backlog));
		} else if (cmd == LOGOUT_IM) {
			s.inGroup = 0;
		} else if (cmd == CMD_CHAT) {
			if (me == null) {
				send(s, reply(CMD_CHAT, 1));
				return;
			}
			JSONObject mess = new JSONObject().put("groupMessageId", nextId++).put("groupId", g.groupId).put("userId", userId)
					.put("toUserId", j.optInt("toUserId")).put("kind", j.optInt("kind")).put("content", j.optString("content"))
					.put("fileId", j.optLong("fileId")).put("soundLength", j.optInt("soundLength"))
					.put("sendTime", j.optLong("sendTime"));
			g.messages.add(mess);
			for (Session other : sessions.values()) {
				Member m = other.user == null ? null : g.members.get(other.user.id);
				if (m != null && other.inGroup == g.groupId) {
					m.readId = mess.getLong("groupMessageId");
					send(other, new JSONObject(mess.toString()).put("code", 0).put("cmd", CMD_CHAT));
				}
			}
		} else if (cmd == APPLY_IN_IM) {
			g = g != null ? g : roomOf(j.optInt("groupId")) != null ? group(j.optInt("groupId")) : null;
			boolean asked = false;
			for (JSONObject a : applies) {
				asked |= g != null && a.getInt("groupId") == g.groupId && a.getInt("userId") == userId && a.getInt("opKind") == 0;
			}
			if (g == null || g.members.containsKey(userId) || asked) {
				send(s, reply(APPLY_IN_IM, 1));
				return;
			}
			applies.add(new JSONObject().put("sysId", nextId++).put("groupId", g.groupId).put("userId", userId)
					.put("nickName", s.nick).put("content", j.optString("content")).put("opKind", 0));
			send(s, reply(APPLY_IN_IM, 0));
		} else if (cmd == APPLY_IN_IM_RE) {
			JSONObject apply = null;
			for (JSONObject a : applies) {
				apply = a.getLong("sysId") == j.optLong("applyId") ? a : apply;
			}
			if (me == null || me.level != 1 || apply == null || apply.getInt("groupId") != g.groupId
					|| apply.getInt("opKind") != 0 || j.optInt("opKind") == 1 && g.members.size() >= maxNum(g)) {
				send(s, reply(APPLY_IN_IM_RE, 1));
				return;
			}
			apply.put("opKind", j.optInt("opKind"));
			send(s, reply(APPLY_IN_IM_RE, 0));
			if (apply.getInt("opKind") == 1) {
				joined(g, apply.getInt("userId"));
			}
		} else if (cmd == SYSTEM_MESSAGE) {
			JSONArray info = new JSONArray();
			for (JSONObject a : applies) {
				if (groups.get(a.getInt("groupId")).owner == userId && a.getInt("opKind") == 0 && a.getLong("sysId") > j.optLong("localId")) {
					info.put(a);
				}
			}
			send(s, reply(SYSTEM_MESSAGE, 0).put("info", info));
		} else if (cmd == USER_QUIT_IM) {
			if (me == null || me.level == 1) {
				send(s, reply(USER_QUIT_IM, 1));
				return;
			}
			left(g, userId);
		}
	}

	/** Adds the member; tells him (his new group) and those in the group's chat room. */
	private void joined(Group g, int userId) throws Exception {
		Member m = join(g, userId, 0);
		for (Session other : sessions.values()) {
			if (other.user != null && other.user.id == userId) {
				send(other, reply(USER_IM_LIST, 0).put("info", new JSONArray().put(groupJson(g))));
			} else if (other.inGroup == g.groupId) {
				send(other, reply(USER_JOIN_IM, 0).put("groupId", g.groupId).put("info", memberJson(g, m)));
			}
		}
	}

	/** Removes the member; tells him and those in the group's chat room. */
	private void left(Group g, int userId) throws Exception {
		g.members.remove(userId);
		JSONObject quit = reply(USER_QUIT_IM, 0).put("groupId", g.groupId).put("userId", userId);
		for (Session other : sessions.values()) {
			if (other.user != null && other.user.id == userId || other.inGroup == g.groupId) {
				send(other, quit);
			}
		}
	}

	/** The host's group, made on first use with the host as owner (level 1). */
	private Group group(int hostId) {
		Group g = groups.get(hostId);
		return g != null ? g : newGroup(hostId, hostId, store.user(hostId).nick);
	}

	/** The family's fan group, made on first use with the head host as owner and the family's members. */
	private Group familyGroup(FamilyApi.Family f) {
		Group g = groups.get(f.id);
		if (g == null) {
			g = newGroup(f.id, f.hosts.get(0), f.name);
			for (int userId : f.members.keySet()) {
				join(g, userId, 0);
			}
		}
		return g;
	}

	/** A member joined (in) or quit the family. */
	void familyChanged(FamilyApi.Family f, int userId, boolean in) throws Exception {
		synchronized (store) {
			Group g = familyGroup(f);
			if (in) {
				joined(g, userId);
			} else if (userId != g.owner) {
				left(g, userId);
			}
		}
	}

	private Group newGroup(int groupId, int owner, String name) {
		Group g = new Group();
		g.groupId = groupId;
		g.owner = owner;
		g.name = name + "的粉丝群";
		g.notice = "欢迎加入" + g.name;
		groups.put(groupId, g);
		join(g, owner, 1);
		return g;
	}

	private static RoomApi.Room roomOf(int hostId) {
		for (RoomApi.Room r : RoomApi.rooms()) {
			if (r.mngerid == hostId) {
				return r;
			}
		}
		return null;
	}

	/** The member, added when he is not one yet. */
	private Member join(Group g, int userId, int level) {
		Member m = g.members.get(userId);
		if (m != null) {
			return m;
		}
		m = new Member();
		m.userId = userId;
		m.level = level;
		m.readId = nextId - 1;
		g.members.put(userId, m);
		return m;
	}

	private int maxNum(Group g) {
		for (int[] l : LEVELS) {
			if (l[0] == g.level) {
				return l[1];
			}
		}
		return 0;
	}

	private JSONObject groupJson(Group g) throws Exception {
		RoomApi.Room room = roomOf(g.owner);
		return new JSONObject().put("groupId", g.groupId).put("groupName", g.name).put("notice", g.notice)
				.put("level", g.level).put("roomId", room == null ? 0 : room.id).put("createTime", g.createTime);
	}

	private JSONObject memberJson(Group g, Member m) throws Exception {
		User u = store.user(m.userId);
		String nick = u.nick, pic = u.pic;
		for (Session s : sessions.values()) {
			if (s.user == u) {
				nick = s.nick;
				pic = s.pic;
			}
		}
		return new JSONObject().put("groupId", g.groupId).put("userId", m.userId).put("nickName", nick).put("picUrl", pic)
				.put("level", m.level);
	}

	private static JSONObject reply(int cmd, int code) throws Exception {
		return new JSONObject().put("code", code).put("cmd", cmd);
	}

	private static void send(Session s, JSONObject j) {
		s.channel.writeAndFlush(j.toString() + "\r\n");
	}
}
