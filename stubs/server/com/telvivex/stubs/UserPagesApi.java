// Stub API user pages part: whom a user follows and a user's fans (paged), the star/rich/gift rank lists, the car and VIP
// shop over HomeApi's catalog (buying and renewing move the balance), a user's cars, and album photo uploads.
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.fail;
import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import com.telvivex.stubs.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserPagesApi {

	/** A car a user owns; endTime in ms. */
	public static class OwnedCar {
		public int carId, itemId;
		public long endTime;
		public boolean inUse;
	}

	/** VIP items of the car catalog: CarID -> VIP grade; the app tells them from cars by carimageid 0. */
	static final Map<Integer, Integer> VIP = new LinkedHashMap<Integer, Integer>();
	private static final int[] VIP_FLAGS = { 0x100, 0x200, 0x400, 0x800, 0x1000 };
	private static final long MONTH = 30L * 24 * 60 * 60 * 1000;
	private static final Map<Integer, List<OwnedCar>> CARS = new HashMap<Integer, List<OwnedCar>>();
	private static final List<byte[]> PHOTOS = new ArrayList<byte[]>();
	private static final Map<Integer, List<Integer>> ALBUMS = new HashMap<Integer, List<Integer>>();
	private static int nextItemId = 1;

	public static void register(ApiServer api) {
		Store s = StubServers.store();
		VIP.put(101, 1);
		VIP.put(102, 2);
		HomeApi.CARS.put(101, new Object[] { "VIP", 3000 });
		HomeApi.CARS.put(102, new Object[] { "超级VIP", 8000 });
		api.route("/api/user/attentions", r -> {
			User u = s.user(r.intParam("userId"));
			if (u == null) {
				return fail("用户不存在!");
			}
			List<Object> list = new ArrayList<Object>();
			for (int id : u.follows) {
				User f = s.user(id);
				RoomApi.Room room = roomOf(id);
				list.add(map("userid", f.id, "roomid", room == null ? 0 : room.id, "hostlevel", room == null ? 0 : 1,
						"onlineuser", room == null ? 0 : room.online, "isonline", room != null && room.live ? 1 : 0,
						"username", f.nick, "roomimage", PictureApi.COVER));
			}
			return ok(map("attentionList", page(r, list), "totalSize", list.size()));
		});
		api.route("/api/user/fansList", r -> {
			User u = s.user(r.intParam("userId"));
			if (u == null) {
				return fail("用户不存在!");
			}
			List<Object> list = new ArrayList<Object>();
			for (User f : s.users()) {
				if (f.follows.contains(u.id)) {
					list.add(map("friendinfo", map("UserId", f.id, "UserName", f.username, "Nick", f.nick, "PicUrl", f.pic,
							"Grade", f.grade, "flag", f.flag, "exp", f.exp)));
				}
			}
			return ok(map("fansList", page(r, list), "totalSize", list.size()));
		});
		api.route("/api/rank/superstarList",
				r -> ApiServer.json(map("code", 0, "info", hostRank(s, r.intParam("timespan")))));
		api.route("/api/rank/giftStarList", r -> ok(map("giftList", hostRank(s, r.intParam("timespan")))));
		api.route("/api/car/buy", r -> {
			User u = signed(s, r);
			Object[] c = HomeApi.CARS.get(r.intParam("carId"));
			if (u == null) {
				return fail("请先登录!");
			}
			if (c == null) {
				return fail("座驾不存在!");
			}
			if (u.balance < (Integer) c[1]) {
				return fail("余额不足,请先充值!");
			}
			u.balance -= (Integer) c[1];
			Integer grade = VIP.get(r.intParam("carId"));
			if (grade != null) {
				u.grade = Math.max(u.grade, grade);
				u.flag |= VIP_FLAGS[grade - 1];
			} else {
				OwnedCar car = owned(u.id, r.intParam("carId"));
				if (car == null) {
					car = new OwnedCar();
					car.carId = r.intParam("carId");
					car.itemId = nextItemId++;
					cars(u.id).add(car);
				}
				car.endTime = Math.max(car.endTime, System.currentTimeMillis()) + MONTH;
			}
			return ok(map("amount", u.balance));
		});
		api.route("/api/car/care", r -> {
			User u = signed(s, r);
			if (u == null) {
				return fail("请先登录!");
			}
			OwnedCar car = owned(u.id, r.intParam("carId"));
			if (car == null) {
				return fail("没有该座驾!");
			}
			int months = Math.max(r.intParam("monthNum"), 1), price = (Integer) HomeApi.CARS.get(car.carId)[1] * months;
			if (u.balance < price) {
				return fail("余额不足,请先充值!");
			}
			u.balance -= price;
			car.endTime = Math.max(car.endTime, System.currentTimeMillis()) + months * MONTH;
			return ok(map("amount", u.balance));
		});
		api.route("/api/car/userCarList", r -> {
			List<Object> list = new ArrayList<Object>();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (OwnedCar car : cars(r.intParam("userId"))) {
				Object[] c = HomeApi.CARS.get(car.carId);
				list.add(map("CarID", car.carId, "CarName", c[0], "Price", c[1], "CarImage", PictureApi.CAR, "carPngImage1",
						PictureApi.CAR, "ItemID", car.itemId, "CarState", car.inUse ? 3 : 0, "carimageid", car.carId, "endTime",
						fmt.format(new Date(car.endTime))));
			}
			return ok(map("userCarList", list));
		});
		api.route("/api/car/setCar", r -> {
			User u = signed(s, r);
			OwnedCar car = u == null ? null : owned(u.id, r.intParam("carId"));
			if (car == null) {
				return fail("没有该座驾!");
			}
			if (car.endTime < System.currentTimeMillis()) {
				return fail("座驾已过期,请先维护!");
			}
			for (OwnedCar c : cars(u.id)) {
				c.inUse = c == car;
			}
			return ok(map());
		});
		api.route("/api/user/uploadAlbum", r -> {
			Map<String, byte[]> parts = ImFilesApi.multipart(r);
			User u = s.user(r.intParam("userId"));
			if (u == null || !parts.containsKey("image")) {
				return fail("上传失败!");
			}
			PHOTOS.add(parts.get("image"));
			ALBUMS.computeIfAbsent(u.id, k -> new ArrayList<Integer>()).add(PHOTOS.size());
			return ok(map("url", photoUrl(PHOTOS.size())));
		});
		api.route("/api/user/album", r -> ok(map("albumlist", album(r.intParam("userId")))));
		api.route("/api/user/albumPhoto", r -> {
			int id = r.intParam("id");
			if (id < 1 || id > PHOTOS.size()) {
				r.exchange.sendResponseHeaders(404, -1);
				return new byte[0];
			}
			return PHOTOS.get(id - 1);
		});
	}

	/** What /user/usercardInfo adds for the card: album, level points, and a star level for a room's host. */
	static void cardInfo(Map<String, Object> info, User u) {
		int received = 0;
		RoomApi.Room room = roomOf(u.id);
		if (room != null) {
			info.put("starlevel", 1);
			received = room.received(0);
		}
		info.put("levelinfo", map("levelscore", received, "levelpoint", u.exp));
		info.put("ProfileList", album(u.id));
	}

	/** What each user spent on gifts over all rooms within the time span (the rich list). */
	static Map<Integer, Integer> spentByUser(int timespan) {
		Map<Integer, Integer> spent = new HashMap<Integer, Integer>();
		for (RoomApi.Room room : RoomApi.rooms()) {
			for (Map.Entry<Integer, Integer> e : room.fans(timespan).entrySet()) {
				spent.merge(e.getKey(), e.getValue(), Integer::sum);
			}
		}
		return spent;
	}

	public static List<OwnedCar> cars(int userId) {
		return CARS.computeIfAbsent(userId, k -> new ArrayList<OwnedCar>());
	}

	private static OwnedCar owned(int userId, int carId) {
		for (OwnedCar car : cars(userId)) {
			if (car.carId == carId) {
				return car;
			}
		}
		return null;
	}

	private static User signed(Store s, ApiServer.Request r) {
		User u = s.userBySign(r.param("usersign"));
		return u != null && u.id == r.intParam("userId") ? u : null;
	}

	private static RoomApi.Room roomOf(int userId) {
		for (RoomApi.Room room : RoomApi.rooms()) {
			if (room.mngerid == userId) {
				return room;
			}
		}
		return null;
	}

	/** Hosts by what their rooms received in gifts within the time span, highest first. */
	private static List<Object> hostRank(Store s, int timespan) {
		List<RoomApi.Room> rooms = RoomApi.rooms();
		Map<RoomApi.Room, Integer> received = new HashMap<RoomApi.Room, Integer>();
		for (RoomApi.Room room : rooms) {
			received.put(room, room.received(timespan));
		}
		rooms.sort((a, b) -> received.get(b) - received.get(a));
		List<Object> list = new ArrayList<Object>();
		for (RoomApi.Room room : rooms) {
			User m = s.user(room.mngerid);
			list.add(map("userid", m.id, "username", m.nick, "avarter", m.pic, "richrank", m.grade, "consumption",
					received.get(room)));
		}
		return list;
	}

	private static List<Object> album(int userId) {
		List<Object> list = new ArrayList<Object>();
		for (int id : ALBUMS.getOrDefault(userId, new ArrayList<Integer>())) {
			list.add(map("url", photoUrl(id)));
		}
		return list;
	}

	private static String photoUrl(int id) {
		return "http://api.videoportal.example/api/user/albumPhoto?id=" + id;
	}

	/** Page pageNo (from 1) of pageSize items. */
	private static List<Object> page(ApiServer.Request r, List<Object> all) {
		int size = r.intParam("pageSize") > 0 ? r.intParam("pageSize") : 20;
		int from = Math.max(r.intParam("pageNo") - 1, 0) * size;
		return new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}
}
