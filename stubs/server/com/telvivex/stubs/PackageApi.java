// Stub API packages part: the package catalog, a user's owned packages, and using (consuming/opening) or handing one on.
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.fail;
import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import com.telvivex.stubs.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackageApi {

	/** Catalog: id -> {name, kind, unit, price, giftId}; kind 5 small horn, 12 flip screen, 1 gift, 2 gift box. */
	static final Map<Integer, Object[]> CATALOG = new LinkedHashMap<Integer, Object[]>();
	/** Gift box contents: box id -> {packageId, count, ...} */
	static final Map<Integer, int[]> CONTENTS = new LinkedHashMap<Integer, int[]>();
	static {
		CATALOG.put(1, new Object[] {"小喇叭", 5, "个", 0, 0});
		CATALOG.put(2, new Object[] {"飞屏", 12, "个", 0, 0});
		CATALOG.put(3, new Object[] {"玫瑰", 1, "朵", 10, 1});
		CATALOG.put(4, new Object[] {"新手礼包", 2, "个", 0, 0});
		CONTENTS.put(4, new int[] {1, 5, 2, 1});
	}

	public static void register(ApiServer api) {
		Store s = StubServers.store();
		api.route("/m/gift/allPackage", r -> {
			List<Object> all = new ArrayList<Object>();
			for (int id : CATALOG.keySet()) {
				all.add(packageJson(id, 0));
			}
			return ok(all);
		});
		api.route("/m/gift/getPackage", r -> {
			User u = s.user(r.intParam("userId"));
			return u == null ? fail("用户不存在!") : ok(owned(u));
		});
		api.route("/m/gift/sendPackage", r -> {
			User u = s.user(r.intParam("userId")), to = s.user(r.intParam("toUserId"));
			int id = r.intParam("packageId"), num = r.intParam("packageNum");
			if (u == null || to == null) {
				return fail("用户不存在!");
			}
			if (num <= 0 || u.packages.getOrDefault(id, 0) < num) {
				return fail("包裹数量不足!");
			}
			s.addPackage(u, id, -num);
			Map<String, Object> info = map("userid", u.id, "touserid", to.id, "packageid", id, "realpackagenum", num,
					"valueflag", 0, "valueresult", 0);
			if (to != u) {
				s.addPackage(to, id, num);
			} else if (CONTENTS.containsKey(id)) {
				List<Object> sub = new ArrayList<Object>();
				int[] c = CONTENTS.get(id);
				for (int i = 0; i < c.length; i += 2) {
					s.addPackage(u, c[i], c[i + 1] * num);
					sub.add(packageJson(c[i], c[i + 1] * num));
				}
				info.put("subpackage", sub);
			}
			info.put("packagenumleft", u.packages.getOrDefault(id, 0));
			return ok(info);
		});
	}

	private static List<Object> owned(User u) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<Integer, Integer> e : u.packages.entrySet()) {
			list.add(packageJson(e.getKey(), e.getValue()));
		}
		return list;
	}

	/** One PackageBo: keys named as its getters. */
	static Map<String, Object> packageJson(int id, int num) {
		Object[] p = CATALOG.getOrDefault(id, new Object[] {"包裹" + id, 0, "个", 0, 0});
		return map("packageId", id, "packageName", p[0], "packageKind", p[1], "packageUnit", p[2], "packagePrice", p[3],
				"giftId", p[4], "packagePic", PictureApi.PACKAGE, "packageNum", num, "orderNum", id);
	}
}
