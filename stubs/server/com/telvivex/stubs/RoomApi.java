// Stub API room part: the rooms (their agentsrvlist points at RoomServer on 127.0.0.1), room search, the gift catalog and
// its prices, user cards, follow/unfollow and a room's fans rank (what users spent on gifts in it within a time span); each room
// keeps its gifts and its manager's live spells (RoomServer sees the manager join and leave) with their times.
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.fail;
import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import com.telvivex.stubs.Store.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoomApi {

	public static class Room {
		public int id, mngerid, roomflag = 6, parterid = 55, online, chnlid = 1;
		/** the manager is in the room (on mike) */
		public boolean live;
		public String name;
		/** the gifts given in this room: {userId, value, time in ms} */
		public final List<long[]> gifts = new ArrayList<long[]>();
		/** the manager's ended live spells: {length, end} in ms */
		public final List<long[]> spells = new ArrayList<long[]>();
		private long liveSince;

		public void give(int userId, int value, long time) {
			gifts.add(new long[] {userId, value, time});
		}

		/** userId -> what the user spent on gifts in this room within the rank tab's time span */
		public Map<Integer, Integer> fans(int timespan) {
			long since = since(timespan);
			Map<Integer, Integer> fans = new HashMap<Integer, Integer>();
			for (long[] g : gifts) {
				if (g[2] >= since) {
					fans.merge((int) g[0], (int) g[1], Integer::sum);
				}
			}
			return fans;
		}

		/** what the room received in gifts within the time span */
		public int received(int timespan) {
			return fans(timespan).values().stream().mapToInt(Integer::intValue).sum();
		}

		/** The manager joined (true) or left the own room: a live spell starts or ends. */
		public void live(boolean on, long time) {
			if (on && !live) {
				liveSince = time;
			} else if (!on && live) {
				spells.add(new long[] {time - liveSince, time});
			}
			live = on;
		}

		/** ms the manager was live in the spells that ended within the time span */
		public long liveTime(int timespan) {
			long since = since(timespan), sum = 0;
			for (long[] s : spells) {
				sum += s[1] >= since ? s[0] : 0;
			}
			return sum;
		}
	}

	/** The rank tabs' time spans 1 day, 2 week, 3 month (in days); any other span is the total. */
	private static final long[] SPAN_DAYS = {1, 7, 30};
	public static final long DAY = 24L * 60 * 60 * 1000;

	/** The start of the rank tab's time span (ms), 0 for the total. */
	static long since(int timespan) {
		return timespan >= 1 && timespan <= 3 ? System.currentTimeMillis() - SPAN_DAYS[timespan - 1] * DAY : 0;
	}

	private static final Map<Integer, Room> ROOMS = new LinkedHashMap<Integer, Room>();
	/**
	 * Gift catalog: stageid -> {name, stagetype, price, unit}; the gift panel's tabs show types 6 (hot), 4, 2, 3 (VIP
	 * only) and 5 (luxury); 1001-1003 are the room gifts.
	 */
	static final Map<Integer, Object[]> GIFTS = new LinkedHashMap<Integer, Object[]>();
	static {
		GIFTS.put(1, new Object[] {"玫瑰", 6, 10, "朵"});
		GIFTS.put(2, new Object[] {"香吻", 6, 100, "个"});
		GIFTS.put(3, new Object[] {"钻戒", 3, 1000, "个"});
		GIFTS.put(1001, new Object[] {"礼花", 5, 500, "个"});
		GIFTS.put(1002, new Object[] {"彩虹", 5, 1000, "个"});
		GIFTS.put(1003, new Object[] {"流星雨", 5, 5000, "个"});
	}

	public static void register(ApiServer api) {
		Store s = StubServers.store();
		addRoom(s.addUser("host1", "host1", "主播小美"), "小美的房间");
		addRoom(s.addUser("host2", "host2", "主播小丽"), "小丽的房间");
		api.route("/api/room/search", r -> {
			Room room = room(r.intParam("roomId"));
			List<Object> list = new ArrayList<Object>();
			if (room != null) {
				list.add(roomJson(room));
			}
			return ok(map("roomList", list));
		});
		ApiServer.Handler gifts = r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<Integer, Object[]> e : GIFTS.entrySet()) {
				Object[] g = e.getValue();
				list.add(map("stageid", e.getKey(), "stagename", g[0], "stagetype", g[1], "price", g[2], "unit", g[3],
						"imageurl", PictureApi.GIFT, "imageurl4", PictureApi.GIFT, "ordernum", e.getKey()));
			}
			return ApiServer.json(map("code", 0, "info", list));
		};
		api.route("/api/room/giftList", gifts);
		api.route("/api/room/giftListByParter", gifts);
		api.route("/api/tv/getAllstages", gifts);
		api.route("/api/user/usercardInfo", r -> {
			User u = s.user(r.intParam("userId")), me = s.user(r.intParam("myUserId"));
			if (u == null) {
				return fail("用户不存在!");
			}
			Map<String, Object> info = UserApi.userJson(s, u);
			if (u != me) {
				info.remove("token");
				info.remove("sign");
				info.remove("imKey");
			}
			info.put("isadd", me != null && me.follows.contains(u.id) ? 1 : 0);
			UserPagesApi.cardInfo(info, u);
			for (Room room : ROOMS.values()) {
				if (room.mngerid == u.id) {
					info.put("roomInfo", roomJson(room));
					info.put("isonline", room.live ? 1 : 0);
				}
			}
			return ok(info);
		});
		api.route("/api/user/addAtt", r -> follow(s, r, true));
		api.route("/api/user/delAtt", r -> follow(s, r, false));
		api.route("/api/rank/fansList", r -> {
			Room room = room(r.intParam("roomId"));
			List<Map.Entry<Integer, Integer>> fans = new ArrayList<Map.Entry<Integer, Integer>>();
			if (room != null) {
				fans.addAll(room.fans(r.intParam("timespan")).entrySet());
			} else if (r.param("roomId").isEmpty()) {
				fans.addAll(UserPagesApi.spentByUser(r.intParam("timespan")).entrySet());
			}
			fans.sort((a, b) -> b.getValue() - a.getValue());
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<Integer, Integer> e : fans) {
				User u = s.user(e.getKey());
				list.add(map("userid", u.id, "username", u.nick, "avarter", u.pic, "richrank", u.grade, "consumption",
						e.getValue()));
			}
			return ApiServer.json(map("code", 0, "info", list));
		});
	}

	private static String follow(Store s, ApiServer.Request r, boolean add) {
		User u = s.userBySign(r.param("usersign")), to = s.user(r.intParam("followId"));
		if (u == null || u.id != r.intParam("userId")) {
			return fail("请先登录!");
		}
		if (to == null) {
			return fail("用户不存在!");
		}
		if (add) {
			u.follows.add(to.id);
		} else {
			u.follows.remove(to.id);
		}
		return ok(map());
	}

	/** A room managed by the given user; its id is the next free one from 1001. */
	public static synchronized Room addRoom(User manager, String name) {
		Room room = new Room();
		room.id = 1001 + ROOMS.size();
		room.mngerid = manager.id;
		room.name = name;
		ROOMS.put(room.id, room);
		return room;
	}

	public static synchronized Room room(int id) {
		return ROOMS.get(id);
	}

	public static synchronized List<Room> rooms() {
		return new ArrayList<Room>(ROOMS.values());
	}

	/** One Room as dal.Room reads it. */
	public static Map<String, Object> roomJson(Room room) {
		User m = StubServers.store().user(room.mngerid);
		String srv = "127.0.0.1:" + RoomServer.PORT;
		return map("roomid", room.id, "roomname", room.name, "mngerid", room.mngerid, "mngeridname", m.nick, "level", 0,
				"onlineuser", room.online, "isonline", room.live ? 1 : 0, "image", PictureApi.COVER, "roomflag",
				room.roomflag, "stagestartype", 0, "parterid", room.parterid, "agentsrvlist", srv + ";" + srv, "port_ctc",
				RoomServer.PORT, "port_cnc", RoomServer.PORT);
	}

	static int giftPrice(int stageId) {
		Object[] g = GIFTS.get(stageId);
		return g == null ? 0 : (Integer) g[2];
	}
}
