// Stub API family part: the families (one from the start, headed by the first seeded host with the second as its second host,
// and those a test adds: hosts with the time each joined, managers), their members and badges, the hosts' rooms, joining
// and quitting (a join is granted at once: no screen of the app answers a request; the family's IM fan group follows), buying
// the badge by the month (moves the balance) and wearing it, the family rank lists (within the tab's time span) and a family's
// honour ranks, all counted from the stored state.
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.fail;
import static com.telvivex.stubs.ApiServer.json;
import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import com.telvivex.stubs.Store.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FamilyApi {

	public static class Family {
		public int id;
		public String name, logo;
		public long createTime = System.currentTimeMillis();
		/** star, diamond, crown and angel hosts the family counts (the honour ranks) */
		public final long[] hostTiers = new long[4];
		/** host user ids, the head first */
		public final List<Integer> hosts = new ArrayList<Integer>();
		/** host user id -> when the host joined (ms) */
		public final Map<Integer, Long> joined = new HashMap<Integer, Long>();
		/** manager user id -> role (1 head, 2 deputy) */
		public final Map<Integer, Integer> managers = new LinkedHashMap<Integer, Integer>();
		public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();

		/** The host joins the family at the given time (ms). */
		public void addHost(int hostId, long time) {
			hosts.add(hostId);
			joined.put(hostId, time);
		}
	}

	public static class Member {
		/** badge paid until (ms), 0: none */
		public long badgeEnd;
		public boolean wearing;
	}

	public static final int BADGE_MONTH_PRICE = 1000;
	private static final long MONTH = 30L * 24 * 60 * 60 * 1000;
	private static final Map<Integer, Family> FAMILIES = new LinkedHashMap<Integer, Family>();

	public static void register(ApiServer api) {
		Store s = StubServers.store();
		List<RoomApi.Room> seeded = RoomApi.rooms();
		addFamily("星光家族", "星", s.user(seeded.get(0).mngerid)).addHost(seeded.get(1).mngerid, System.currentTimeMillis());
		api.route("/api/family/familyList", r -> ok(families(null)));
		api.route("/api/family/myFamilyList", r -> ok(families(r.intParam("userId"))));
		api.route("/api/family/roomList", r -> {
			List<Object> list = new ArrayList<Object>();
			Family f = family(r.intParam("familyId"));
			for (RoomApi.Room room : f == null ? new ArrayList<RoomApi.Room>() : rooms(f)) {
				list.add(RoomApi.roomJson(room));
			}
			int size = r.intParam("pageSize") > 0 ? r.intParam("pageSize") : 20;
			int from = Math.min(Math.max(r.intParam("pageNo") - 1, 0) * size, list.size());
			return ok(list.subList(from, Math.min(from + size, list.size())));
		});
		api.route("/api/family/managerList", r -> {
			Family f = family(r.intParam("familyId"));
			if (f == null) {
				return fail("家族不存在!");
			}
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<Integer, Integer> e : f.managers.entrySet()) {
				list.add(map("familyMngerId", e.getKey(), "familyMngerHeadUrl", s.user(e.getKey()).pic, "familyMngerRole",
						e.getValue()));
			}
			return ok(list);
		});
		api.route("/api/family/detail", r -> {
			Family f = family(r.intParam("familyId"));
			if (f == null) {
				return fail("家族不存在!");
			}
			Map<String, Object> info = familyJson(f);
			Member m = f.members.get(r.intParam("userId"));
			boolean paid = m != null && m.badgeEnd > System.currentTimeMillis();
			info.put("isJoin", m != null);
			info.put("bedge", paid ? 1 : 0);
			info.put("medaladmire", paid && m.wearing ? 1 : 0);
			info.put("n64MatureTime", paid ? m.badgeEnd : 0);
			return ok(info);
		});
		api.route("/api/family/join", r -> {
			User u = signed(s, r);
			Family f = family(r.intParam("familyId"));
			if (u == null || f == null || f.members.containsKey(u.id)) {
				return fail(u == null ? "请先登录!" : "无法加入!");
			}
			f.members.put(u.id, new Member());
			StubServers.im.familyChanged(f, u.id, true);
			return ok(map());
		});
		api.route("/api/family/quit", r -> {
			User u = signed(s, r);
			Family f = family(r.intParam("familyId"));
			if (u == null || f == null || f.members.remove(u.id) == null) {
				return fail("您不是该家族成员!");
			}
			StubServers.im.familyChanged(f, u.id, false);
			return ok(map());
		});
		api.route("/api/family/buyBadge", r -> {
			User u = signed(s, r);
			Family f = family(r.intParam("familyId"));
			Member m = u == null || f == null ? null : f.members.get(u.id);
			int months = r.intParam("monthNum"), price = months * BADGE_MONTH_PRICE;
			if (m == null || months <= 0) {
				return refuse("您不是该家族成员!");
			}
			if (u.balance < price) {
				return refuse("余额不足,请先充值!");
			}
			u.balance -= price;
			m.badgeEnd = Math.max(m.badgeEnd, System.currentTimeMillis()) + months * MONTH;
			return ok(map("code", 0, "nowMoney", u.balance));
		});
		api.route("/api/family/wearBadge", r -> {
			User u = signed(s, r);
			Family f = family(r.intParam("familyId"));
			Member m = u == null || f == null ? null : f.members.get(u.id);
			if (m == null || m.badgeEnd <= System.currentTimeMillis()) {
				return refuse("您还没有此家族徽章!");
			}
			m.wearing = r.intParam("type") == 1;
			return ok(map("code", 0));
		});
		api.route("/api/family/honor", r -> {
			Family f = family(r.intParam("familyId"));
			if (f == null) {
				return fail("家族不存在!");
			}
			String[] keys = { "familyStarHostRank", "familyDiamondHostRank", "familyCrownHostRank", "familyAngelHostRank",
					"familyGainRank", "familyPopularRank", "familyShowTimeRank", "familyMedalRank" };
			Map<String, Object> info = map();
			for (int k = 0; k < keys.length; k++) {
				int rank = 1;
				for (Family o : families()) {
					rank += honor(o, k) > honor(f, k) ? 1 : 0;
				}
				info.put(keys[k], rank);
			}
			return ok(info);
		});
		// type: the tab's time span (RoomApi's spans)
		api.route("/api/family/rankList", r -> {
			int category = r.intParam("category"), span = r.intParam("type");
			List<Family> all = families();
			all.sort((a, b) -> Long.compare(rankScore(b, category, span), rankScore(a, category, span)));
			List<Object> list = new ArrayList<Object>();
			for (Family f : all) {
				list.add(familyJson(f));
			}
			return ok(list);
		});
		// 1: hosts by the gifts their rooms received; 2: members by what they spent in the family's rooms
		api.route("/api/family/insideRankList", r -> {
			Family f = family(r.intParam("familyId"));
			if (f == null) {
				return fail("家族不存在!");
			}
			Map<Integer, Long> score = new LinkedHashMap<Integer, Long>();
			for (RoomApi.Room room : rooms(f)) {
				for (Map.Entry<Integer, Integer> e : room.fans(r.intParam("type")).entrySet()) {
					int who = r.intParam("category") == 1 ? room.mngerid : e.getKey();
					if (r.intParam("category") == 1 || f.members.containsKey(who)) {
						score.merge(who, (long) e.getValue(), Long::sum);
					}
				}
			}
			List<Map.Entry<Integer, Long>> sorted = new ArrayList<Map.Entry<Integer, Long>>(score.entrySet());
			sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<Integer, Long> e : sorted) {
				User u = s.user(e.getKey());
				list.add(map("userId", u.id, "nickName", u.nick, "picUrl", u.pic, "score", e.getValue()));
			}
			return ok(list);
		});
	}

	/** A new family headed by the given host (its head manager); ids count from 2 (the IM server's group 1 is system messages). */
	public static synchronized Family addFamily(String name, String logo, User head) {
		Family f = new Family();
		f.id = FAMILIES.size() + 2;
		f.name = name;
		f.logo = logo;
		f.addHost(head.id, f.createTime);
		f.managers.put(head.id, 1);
		FAMILIES.put(f.id, f);
		return f;
	}

	public static synchronized Family family(int id) {
		return FAMILIES.get(id);
	}

	static synchronized List<Family> families() {
		return new ArrayList<Family>(FAMILIES.values());
	}

	/** All families, or those the given user is a member of. */
	private static List<Object> families(Integer memberId) {
		List<Object> list = new ArrayList<Object>();
		for (Family f : families()) {
			if (memberId == null || f.members.containsKey(memberId)) {
				list.add(familyJson(f));
			}
		}
		return list;
	}

	/** One family as dal.FamilyInfo reads it; its room is the head's. */
	private static Map<String, Object> familyJson(Family f) {
		List<RoomApi.Room> rooms = rooms(f);
		return map("familyId", f.id, "familyName", f.name, "familyLogo", f.logo, "familyPic", PictureApi.FAMILY,
				"familyRoomid", rooms.isEmpty() ? 0 : rooms.get(0).id, "familyHostcount", f.hosts.size(), "familyUsercount",
				f.members.size(), "createTime", f.createTime);
	}

	/** The rooms of the family's hosts, in host order. */
	private static List<RoomApi.Room> rooms(Family f) {
		List<RoomApi.Room> list = new ArrayList<RoomApi.Room>();
		for (int host : f.hosts) {
			for (RoomApi.Room room : RoomApi.rooms()) {
				if (room.mngerid == host) {
					list.add(room);
				}
			}
		}
		return list;
	}

	/** 1 gift income, 2 live time (ms) of its hosts' rooms, 3 hosts that joined, within the time span. */
	private static long rankScore(Family f, int category, int timespan) {
		long sum = 0, since = RoomApi.since(timespan);
		if (category == 3) {
			for (long time : f.joined.values()) {
				sum += time >= since ? 1 : 0;
			}
			return sum;
		}
		for (RoomApi.Room room : rooms(f)) {
			sum += category == 2 ? room.liveTime(timespan) : room.received(timespan);
		}
		return sum;
	}

	/** The eight honour scores: host tiers, income, members, live time, badges paid. */
	private static long honor(Family f, int k) {
		if (k < 4) {
			return f.hostTiers[k];
		}
		if (k == 7) {
			long paid = 0;
			for (Member m : f.members.values()) {
				paid += m.badgeEnd > System.currentTimeMillis() ? 1 : 0;
			}
			return paid;
		}
		return k == 4 ? rankScore(f, 1, 0) : k == 5 ? f.members.size() : rankScore(f, 2, 0);
	}

	private static User signed(Store s, ApiServer.Request r) {
		User u = s.userBySign(r.param("usersign"));
		return u != null && u.id == r.intParam("userId") ? u : null;
	}

	/** The buy and wear replies carry their result code in "info". */
	private static String refuse(String message) {
		return json(map("code", 1, "message", message, "info", map("code", 1, "message", message)));
	}
}
