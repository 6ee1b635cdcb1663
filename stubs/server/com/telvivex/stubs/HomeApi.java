// Stub API home part: the channels, the home screen's room lists (RoomApi's rooms, live ones first, paged), the ad banner,
// the activity flags, host stars and the car catalog that the app stores at start.
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeApi {

	/** Channels: chnlid -> name. */
	static final Map<Integer, String> CHANNELS = new LinkedHashMap<Integer, String>();
	/** Car catalog: CarID -> {name, price}. */
	static final Map<Integer, Object[]> CARS = new LinkedHashMap<Integer, Object[]>();
	static {
		CHANNELS.put(1, "美女主播");
		CHANNELS.put(2, "好声音");
		CARS.put(1, new Object[] {"宝马", 10000});
		CARS.put(2, new Object[] {"法拉利", 50000});
	}

	public static void register(ApiServer api) {
		RoomApi.rooms().get(RoomApi.rooms().size() - 1).chnlid = 2;
		api.route("/api/room/channelListHome", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<Integer, String> e : CHANNELS.entrySet()) {
				list.add(map("chnlid", e.getKey(), "chnlname", e.getValue(), "chnllevel", 2, "iconUrl",
						PictureApi.COVER));
			}
			int online = 0;
			for (RoomApi.Room room : RoomApi.rooms()) {
				online += room.online;
			}
			return ok(map("childList", list, "totalNum", online));
		});
		api.route("/api/room/liveRoomListNew", r -> ok(page(r, rooms(0))));
		api.route("/api/room/liveRoomList", r -> ok(page(r, rooms(r.intParam("channelId")))));
		api.route("/api/room/chnlRoom", r -> ok(page(r, rooms(r.intParam("channelId")))));
		api.route("/api/room/liveRoomIndex", r -> {
			List<Object> chnls = new ArrayList<Object>();
			for (Map.Entry<Integer, String> e : CHANNELS.entrySet()) {
				List<Object> list = new ArrayList<Object>();
				for (RoomApi.Room room : rooms(e.getKey())) {
					list.add(RoomApi.roomJson(room));
				}
				chnls.add(map("chnlid", e.getKey(), "chnlname", e.getValue(), "chnllevel", 2, "roomList", list));
			}
			Map<String, Object> info = page(r, rooms(0));
			info.put("chnlRoomList", chnls);
			return ok(info);
		});
		api.route("/api/active/ads", r -> {
			List<Object> roomAds = new ArrayList<Object>();
			for (RoomApi.Room room : rooms(0)) {
				// the app looks the room up by this id (/room/search?roomId=)
				roomAds.add(map("user_id", room.id, "room_status", room.live ? 1 : 0, "room_cover_mobi", PictureApi.COVER));
			}
			List<Object> webAds = new ArrayList<Object>();
			webAds.add(map("pic", PictureApi.COVER, "url", "http://www.portal.example/active.jsp"));
			return ok(map("roomAds", roomAds, "webAds", webAds));
		});
		api.route("/api/active/getActiveFlag", r -> {
			List<Object> list = new ArrayList<Object>();
			for (int id = 1; id <= 3; id++) {
				list.add(map("id", id, "logoPic", PictureApi.COVER, "enterRoomPic", PictureApi.COVER));
			}
			return ok(list);
		});
		api.route("/api/active/getHostStar", r -> {
			List<Object> list = new ArrayList<Object>();
			list.add(map("kind", 1, "flag", 1, "stageId", 1001));
			list.add(map("kind", 2, "flag", 1, "stageId", 1002));
			return ok(list);
		});
		api.route("/api/car/carList", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<Integer, Object[]> e : CARS.entrySet()) {
				list.add(map("CarID", e.getKey(), "CarName", e.getValue()[0], "CarPrice", e.getValue()[1], "CarImage",
						PictureApi.CAR, "CarState", 0, "carimageid", UserPagesApi.VIP.containsKey(e.getKey()) ? 0 : e.getKey()));
			}
			return ok(map("carList", list));
		});
	}

	/** The rooms of a channel (0: all rooms), live ones first. */
	static List<RoomApi.Room> rooms(int chnlid) {
		List<RoomApi.Room> list = new ArrayList<RoomApi.Room>();
		for (RoomApi.Room room : RoomApi.rooms()) {
			if (chnlid == 0 || room.chnlid == chnlid) {
				list.add(room);
			}
		}
		list.sort((a, b) -> (b.live ? 1 : 0) - (a.live ? 1 : 0));
		return list;
	}

	/** Page pageNo (from 1) of pageSize rooms: {roomList, totalSize}. */
	static Map<String, Object> page(ApiServer.Request r, List<RoomApi.Room> rooms) {
		int size = r.intParam("pageSize") > 0 ? r.intParam("pageSize") : 20;
		int from = Math.max(r.intParam("pageNo") - 1, 0) * size;
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < Math.min(from + size, rooms.size()); i++) {
			list.add(RoomApi.roomJson(rooms.get(i)));
		}
		return map("roomList", list, "totalSize", rooms.size());
	}
}
