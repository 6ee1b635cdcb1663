// Stub API shares part (mobile host /m/mapi): hosts' short videos, paged lists and search, plays, likes (of a share or of a gift
// record), comments, and gifts sent to a share (/m/gift/send moves the balance from sender to host). The servers start with one
// share of each seeded host; tests add shares with addShare and may take this part down.
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.fail;
import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import com.telvivex.stubs.Store.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareApi {

	public static class Share {
		public int id, hostId, vedioTime, playCount;
		public String title, content;
		public long createTime;
		public final Set<Integer> likes = new HashSet<Integer>();
		/** newest first */
		public final List<Record> comments = new ArrayList<Record>(), gifts = new ArrayList<Record>();
	}

	/** A comment (text) or a gift sent to a share (giftId, num). */
	public static class Record {
		public int id, userId, giftId, num;
		public String text;
		public final long createTime = System.currentTimeMillis();
		public final Set<Integer> likes = new HashSet<Integer>();
	}

	private static final Map<Integer, Share> SHARES = new LinkedHashMap<Integer, Share>();
	/** Test hook: while set, every route of this part answers HTTP 500 (the share server is down). */
	public static volatile boolean down;
	private static int nextRecordId = 1;

	public static void register(ApiServer api) {
		Store s = StubServers.store();
		RoomApi.GIFTS.put(801, new Object[] { "爱心", 8, 10, "颗" });
		RoomApi.GIFTS.put(802, new Object[] { "鲜花", 8, 100, "朵" });
		for (RoomApi.Room room : RoomApi.rooms()) {
			addShare(s.user(room.mngerid), room.name + "的精彩瞬间", "欢迎来" + room.name + "看直播");
		}
		on(api, "/m/mapi/shareList", r -> shares(s, r, null, null));
		on(api, "/m/mapi/userShareList", r -> shares(s, r, r.intParam("hostId"), null));
		on(api, "/m/mapi/search", r -> shares(s, r, null, r.param("shareKey")));
		on(api, "/m/mapi/getShareById", r -> {
			Share sh = SHARES.get(r.intParam("shareId"));
			return sh == null ? fail("分享不存在!") : ok(shareJson(s, sh, r.intParam("userId")));
		});
		on(api, "/m/mapi/play", r -> {
			Share sh = SHARES.get(r.intParam("shareId"));
			if (sh == null) {
				return fail("分享不存在!");
			}
			sh.playCount++;
			return ok(map("playCount", sh.playCount));
		});
		on(api, "/m/mapi/like", r -> {
			User u = signedIn(s, r);
			Set<Integer> likes = null;
			if ("1".equals(r.param("kind"))) {
				for (Share sh : SHARES.values()) {
					for (Record g : sh.gifts) {
						likes = g.id == r.intParam("shareId") ? g.likes : likes;
					}
				}
			} else if (SHARES.containsKey(r.intParam("shareId"))) {
				likes = SHARES.get(r.intParam("shareId")).likes;
			}
			if (u == null || likes == null) {
				return fail(u == null ? "请先登录!" : "分享不存在!");
			}
			return likes.add(u.id) ? ok(map("likeCount", likes.size())) : fail("您已经喜欢过!");
		});
		on(api, "/m/mapi/comment", r -> {
			User u = signedIn(s, r);
			Share sh = SHARES.get(r.intParam("shareId"));
			if (u == null || sh == null || r.param("content").isEmpty()) {
				return fail(u == null ? "请先登录!" : sh == null ? "分享不存在!" : "请输入评论!");
			}
			return ok(recordJson(s, comment(sh, u, r.param("content"))));
		});
		on(api, "/m/mapi/commentList", r -> {
			Share sh = SHARES.get(r.intParam("shareId"));
			List<Object> list = new ArrayList<Object>();
			for (Record c : sh == null ? new ArrayList<Record>() : sh.comments) {
				list.add(recordJson(s, c));
			}
			return ok(page(r, list));
		});
		on(api, "/m/mapi/shareGiftList", r -> {
			Share sh = SHARES.get(r.intParam("shareId"));
			List<Object> list = new ArrayList<Object>();
			for (Record g : sh == null ? new ArrayList<Record>() : sh.gifts) {
				list.add(recordJson(s, g));
			}
			return ok(page(r, list));
		});
		on(api, "/m/gift/send", r -> {
			User u = signedIn(s, r), to = s.user(r.intParam("toUserId"));
			Share sh = SHARES.get(r.intParam("shareId"));
			int num = r.intParam("stageNum"), value = RoomApi.giftPrice(r.intParam("stageId")) * num;
			if (u == null || to == null || sh == null || value <= 0) {
				return fail(u == null ? "请先登录!" : "礼物发送失败!");
			}
			if (u.balance < value) {
				return fail("余额不足!");
			}
			u.balance -= value;
			to.balance += value;
			Record g = record(u);
			g.giftId = r.intParam("stageId");
			g.num = num;
			sh.gifts.add(0, g);
			return ok(map("account", u.balance));
		});
	}

	private static void on(ApiServer api, String path, ApiServer.Handler h) {
		api.route(path, r -> {
			if (down) {
				throw new IllegalStateException("share server down");
			}
			return h.handle(r);
		});
	}

	/** Test hook: a share of the host's, newest in the lists. */
	public static Share addShare(User host, String title, String content) {
		synchronized (StubServers.store()) {
			Share sh = new Share();
			sh.id = 1 + SHARES.size();
			sh.hostId = host.id;
			sh.title = title;
			sh.content = content;
			sh.vedioTime = 60 + sh.id;
			sh.createTime = System.currentTimeMillis();
			SHARES.put(sh.id, sh);
			return sh;
		}
	}

	/** A comment on the share (also a test hook). */
	public static Record comment(Share sh, User u, String text) {
		synchronized (StubServers.store()) {
			Record c = record(u);
			c.text = text;
			sh.comments.add(0, c);
			return c;
		}
	}

	private static String shares(Store s, ApiServer.Request r, Integer hostId, String key) {
		List<Object> list = new ArrayList<Object>();
		List<Share> all = new ArrayList<Share>(SHARES.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Share sh = all.get(i);
			User host = s.user(sh.hostId);
			if ((hostId == null || sh.hostId == hostId) && (key == null || !key.isEmpty()
					&& (sh.title.contains(key) || host.nick.contains(key) || String.valueOf(host.id).equals(key)))) {
				list.add(shareJson(s, sh, r.intParam("userId")));
			}
		}
		return ok(key == null ? page(r, list) : list);
	}

	/** One ShareBo, with its three newest comments. */
	private static Map<String, Object> shareJson(Store s, Share sh, int viewerId) {
		RoomApi.Room room = null;
		for (RoomApi.Room rm : RoomApi.rooms()) {
			room = rm.mngerid == sh.hostId ? rm : room;
		}
		List<Object> comments = new ArrayList<Object>();
		for (Record c : sh.comments.subList(0, Math.min(3, sh.comments.size()))) {
			comments.add(recordJson(s, c));
		}
		return map("id", sh.id, "userId", sh.hostId, "roomId", room == null ? 0 : room.id, "title", sh.title, "content",
				sh.content, "picUrl", PictureApi.COVER, "vedioUrl",
				"http://mobile.videoportal.example/m/share/" + sh.id + ".mp4", "vedioTime", sh.vedioTime, "createTime",
				sh.createTime, "likeCount", sh.likes.size(), "commentCount", sh.comments.size(), "playCount", sh.playCount,
				"isLike", sh.likes.contains(viewerId) ? 1 : 0, "isOnline", room != null && room.live ? 1 : 0, "user",
				userJson(s.user(sh.hostId)), "commentList", comments);
	}

	/** One CommentBo or ShareGiftBo. */
	private static Map<String, Object> recordJson(Store s, Record c) {
		return map("id", c.id, "userId", c.userId, "content", c.text, "giftId", c.giftId, "num", c.num, "createTime",
				c.createTime, "user", userJson(s.user(c.userId)));
	}

	private static Map<String, Object> userJson(User u) {
		return map("userId", u.id, "nickName", u.nick, "picUrl", u.pic, "hostLevel", 0, "richLevel", u.grade, "userLevel", 0);
	}

	private static Record record(User u) {
		Record c = new Record();
		c.id = nextRecordId++;
		c.userId = u.id;
		return c;
	}

	/** The user whose login sign came with the request as usersign, if it is the userId sent. */
	private static User signedIn(Store s, ApiServer.Request r) {
		User u = s.userBySign(r.param("usersign"));
		return u != null && u.id == r.intParam("userId") ? u : null;
	}

	private static List<Object> page(ApiServer.Request r, List<Object> all) {
		int size = r.intParam("pageSize") > 0 ? r.intParam("pageSize") : 20;
		int from = Math.max(r.intParam("pageNo") - 1, 0) * size;
		return new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}
}
