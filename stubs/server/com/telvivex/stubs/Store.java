// In-memory data of the stub servers (users, follows, balances, flags, packages); only the test hooks here give paid state.
package com.telvivex.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	public static class User {
		public int id;
		public String username, password, nick, snsType = "", snsUsername = "", pic = PictureApi.AVATAR;
		public final String token = UUID.randomUUID().toString().replace("-", "");
		public int balance, flag, sex, grade, inviterId;
		public long exp, lastLogin;
		public final Set<Integer> follows = new LinkedHashSet<Integer>();
		/** packageId -> count */
		public final Map<Integer, Integer> packages = new LinkedHashMap<Integer, Integer>();
	}

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private int nextId = 10001;
	public volatile Map<String, String> lastStartReport;
	public volatile String lastStatsReport;

	public synchronized User addUser(String username, String password, String nick) {
		User u = new User();
		u.id = nextId++;
		u.username = username;
		u.password = password;
		u.nick = nick;
		users.put(u.id, u);
		return u;
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized User userByName(String username) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userBySns(String snsType, String snsUsername) {
		for (User u : users.values()) {
			if (u.snsType.equals(snsType) && u.snsUsername.equals(snsUsername)) {
				return u;
			}
		}
		return null;
	}

	/** The user whose login sign the app sends back as usersign. */
	public synchronized User userBySign(String sign) {
		for (User u : users.values()) {
			if (u.token.equals(sign)) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	public synchronized int fansOf(int userId) {
		int n = 0;
		for (User u : users.values()) {
			if (u.follows.contains(userId)) {
				n++;
			}
		}
		return n;
	}

	public synchronized void addPackage(User u, int packageId, int num) {
		int left = u.packages.getOrDefault(packageId, 0) + num;
		if (left > 0) {
			u.packages.put(packageId, left);
		} else {
			u.packages.remove(packageId);
		}
	}

	// ---- test hooks ----

	public synchronized void giveBalance(int userId, int amount) {
		users.get(userId).balance += amount;
	}

	/** Sets flag bits (VIP and other ranks the app reads from the user flag). */
	public synchronized void giveFlag(int userId, int flagBits) {
		users.get(userId).flag |= flagBits;
	}

	public synchronized void givePackage(int userId, int packageId, int num) {
		addPackage(users.get(userId), packageId, num);
	}
}
