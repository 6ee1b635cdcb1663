package com.telvivex.androidim;

import com.telvivex.TestSupport;
import com.telvivex.android.HomeNewActivity;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test fixture: stub-server users, the app logged in as one of them, and a second member on a plain socket. */
class ImFixture {

	static Store.User newUser() {
		StubServers.start();
		Store s = StubServers.store();
		// Names get the current user count as suffix, so each call makes a distinct user.
		int n = s.users().size();
		return s.addUser("im" + n, "pw", "nick" + n);
	}

	/** A user who manages a room: a host, whose fan group the IM server keeps. */
	static Store.User newHost() {
		Store.User u = newUser();
		RoomApi.addRoom(u, u.nick + "的房间");
		return u;
	}

	static void loginAs(Store.User u) {
		TestSupport.loginAs(u);
	}

	/** The home screen as the app starts it for the user, on its IM tab. */
	static HomeNewActivity home(Store.User u) {
		loginAs(u);
		HomeNewActivity a = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
		// tab_btn3 switches the home screen to its IM tab.
		a.findViewById(R.id.tab_btn3).performClick();
		return a;
	}

	/** fan applies to host's group over its own connection; the host answers through his. */
	static void join(Client host, Store.User fan) throws Exception {
		try (Client c = new Client(fan)) {
			// The group is addressed by the host's user id.
			c.send("{cmd:5,userId:" + fan.id + ",groupId:" + host.userId + ",content:'hi'}");
			c.await(j -> j.optInt("cmd") == 5);
			// The host asks from localId 0 and treats the first info entry as the fan's
			// application, approving its sysId.
			host.send("{cmd:9,localId:0}");
			JSONObject sys = host.await(j -> j.optInt("cmd") == 9).getJSONArray("info").getJSONObject(0);
			host.send("{cmd:6,groupId:" + host.userId + ",applyId:" + sys.getLong("sysId") + ",opKind:1}");
			// The fan's connection closes once the fan receives the reply to the approval.
			c.await(j -> j.optInt("cmd") == 7);
		}
	}

	/** Another member's IM connection: sends JSON lines, collects the server's lines. */
	static class Client implements AutoCloseable {
		final Socket socket;
		final int userId;
		final LinkedBlockingQueue<JSONObject> lines = new LinkedBlockingQueue<JSONObject>();

		Client(Store.User u) throws Exception {
			// Loopback port of the stub IM server; it must match the port the server listens on.
			socket = new Socket("127.0.0.1", 8023);
			userId = u.id;
			// Parses each incoming line into the queue. It is a daemon so an open socket never
			// keeps the JVM alive.
			Thread reader = new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					for (String line; (line = in.readLine()) != null;) {
						lines.add(new JSONObject(line));
					}
				} catch (Exception e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			// Logs in first and waits for the reply, so later sends come from a logged-in
			// connection.
			send("{cmd:1,userId:" + u.id + ",token:'" + u.token + "',nickName:'" + u.nick + "'}");
			await(j -> j.optInt("cmd") == 1);
		}

		void send(String json) throws Exception {
			OutputStream out = socket.getOutputStream();
			// Passing through JSONObject turns the relaxed notation (unquoted keys, single quotes)
			// into strict JSON. Each line ends in CRLF.
			out.write((new JSONObject(json) + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/** The next line that passes the test, skipping others; idles the main looper meanwhile (the app's replies land there). */
		JSONObject await(Predicate<JSONObject> test) throws Exception {
			JSONObject[] found = new JSONObject[1];
			TestSupport.waitFor(() -> {
				// Lines that fail the test are dropped, not kept for a later await, so await
				// replies in the order they arrive.
				for (JSONObject j; found[0] == null && (j = lines.poll()) != null;) {
					found[0] = test.test(j) ? j : null;
				}
				return found[0] != null;
			});
			return found[0];
		}

		@Override
		public void close() throws Exception {
			// Closing the socket also ends the reader thread's readLine loop.
			socket.close();
		}
	}
}
