// Stub API account part: login, register, password, sns login, balance, profile edit, settings, start report and user tasks.
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.fail;
import static com.telvivex.stubs.ApiServer.json;
import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import com.sun.net.httpserver.HttpsExchange;
import com.telvivex.stubs.Store.User;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers account routes on an ApiServer, each answering from the shared Store returned by
 * StubServers.store(). Login, register and password change refuse any request that is not a POST
 * over HTTPS. Login looks a user up by name, then by numeric id, and both login and register stamp
 * lastLogin and return userJson. Social login creates an account the first time a type and id are
 * seen. An inviter id is set only while still zero, and only to another existing user.
 */
public class UserApi {

	private static final String CLEAR = "密码须经HTTPS以POST提交!";

	/** A password is taken only from the body of a POST over HTTPS, never from a URL or in clear. */
	private static boolean inClear(ApiServer.Request r) {
		return !"POST".equals(r.method) || !(r.exchange instanceof HttpsExchange);
	}

	public static void register(ApiServer api) {
		Store s = StubServers.store();
		api.route("/api/user/login", r -> {
			if (inClear(r)) {
				return fail(CLEAR);
			}
			User u = s.userByName(r.param("username"));
			if (u == null && r.param("username").matches("\\d{1,9}")) {
				u = s.user(Integer.parseInt(r.param("username")));
			}
			if (u == null || u.password == null || !u.password.equals(r.param("password"))) {
				return fail("用户名或密码错误");
			}
			return login(s, u);
		});
		api.route("/api/user/register", r -> {
			if (inClear(r)) {
				return fail(CLEAR);
			}
			String name = r.param("username");
			if (s.userByName(name) != null) {
				return fail("该用户名已存在!");
			}
			User u = s.addUser(name, r.param("password"), name);
			setInviter(s, u, r.param("invCode"));
			return login(s, u);
		});
		api.route("/api/user/thirdUserLogin", r -> {
			// WeChat sends the sign-in code; the WeChat stand-in's code is fixed per device and app, so it names the account
			String type = r.param("snsType"), uid = r.param(type.equals("wechat") ? "code" : "snsUsername");
			if (type.isEmpty() || uid.isEmpty()) {
				return fail("登录信息不全!");
			}
			User u = s.userBySns(type, uid);
			if (u == null) {
				String nick = r.param("nickname");
				u = s.addUser(type + "_" + uid, null, nick.isEmpty() ? type + "_" + uid : nick);
				u.snsType = type;
				u.snsUsername = uid;
				u.pic = r.param("snsUrl").isEmpty() ? u.pic : r.param("snsUrl");
			}
			u.lastLogin = System.currentTimeMillis();
			Map<String, Object> info = userJson(s, u);
			info.put("openId", uid);
			return ok(info);
		});
		api.route("/api/user/updatePass", r -> {
			if (inClear(r)) {
				return fail(CLEAR);
			}
			User u = s.user(r.intParam("userId"));
			String error = u == null ? "用户不存在!"
					: u.password != null && !u.password.equals(r.param("oldPass")) ? "原密码错误!"
					: r.param("newPass").isEmpty() ? "新密码不能为空!" : null;
			if (error != null) {
				return json(map("code", 1, "message", error, "info", map("msg", error)));
			}
			u.password = r.param("newPass");
			setInviter(s, u, r.param("invCode"));
			return ok(map());
		});
		api.route("/api/user/account", r -> {
			User u = s.user(r.intParam("userId"));
			return u == null ? fail("用户不存在!") : ok(map("amount", u.balance));
		});
		api.route("/api/user/updateInfo", r -> {
			User u = s.user(r.intParam("userId"));
			if (u == null || r.param("nickname").isEmpty()) {
				return fail(u == null ? "用户不存在!" : "昵称不能为空!");
			}
			u.nick = r.param("nickname");
			return ok(userJson(s, u));
		});
		api.route("/api/latestSetting", r -> ok(map("latestGiftVersion", 2, "avatarPath", "http://avatars.example/",
				"rmbScale", 2000, "handselScale", 0, "ipType", 0, "latestGiftVersion51", 1, "latestGiftVersion55", 1,
				"latestGiftVersion98", 1, "welcomeImgage", PictureApi.COVER, "eggIp", "127.0.0.1", "eggPort",
				StubServers.EGG_PORT, "unionScale", 1200, "isShowFan", 1)));
		api.route("/api/report/start", r -> {
			s.lastStartReport = r.params;
			return ok(map());
		});
		api.route("/api/task/userTask", r -> {
			User u = s.user(r.intParam("userId"));
			if (u == null) {
				return fail("用户不存在!");
			}
			boolean today = u.lastLogin > 0 && LocalDate.ofInstant(Instant.ofEpochMilli(u.lastLogin),
					ZoneId.systemDefault()).equals(LocalDate.now());
			int invited = 0;
			for (User o : s.users()) {
				if (o.inviterId == u.id) {
					invited++;
				}
			}
			List<Object> tasks = new ArrayList<Object>();
			tasks.add(map("taskId", 3, "taskName", "每日登录", "bonus", 100, "inviteCount", 0, "isShow", 1, "status", today ? 1 : 0));
			tasks.add(map("taskId", 4, "taskName", "邀请好友", "bonus", 500, "inviteCount", invited, "isShow", 1, "status", invited > 0 ? 1 : 0));
			return ok(tasks);
		});
	}

	/** The "info" object that ApiData.doParseUser reads. */
	public static Map<String, Object> userJson(Store s, User u) {
		return map("UserId", u.id, "UserName", u.username, "Nick", u.nick, "Grade", u.grade,
				"FansNum", s.fansOf(u.id), "AttentionNum", u.follows.size(), "starlevel", 0, "sex", u.sex,
				"flag", u.flag, "token", u.token, "PicUrl", u.pic, "exp", u.exp, "car", "", "sign", u.token,
				"imKey", u.token, "hdflag", 0, "Account", u.balance, "richlevel", 0);
	}

	private static String login(Store s, User u) {
		u.lastLogin = System.currentTimeMillis();
		return ok(userJson(s, u));
	}

	private static void setInviter(Store s, User u, String invCode) {
		if (u.inviterId == 0 && invCode.matches("\\d{1,9}") && s.user(Integer.parseInt(invCode)) != null
				&& Integer.parseInt(invCode) != u.id) {
			u.inviterId = Integer.parseInt(invCode);
		}
	}
}
