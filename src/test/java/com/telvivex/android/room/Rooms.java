package com.telvivex.android.room;

import com.telvivex.TestSupport;
import static com.telvivex.TestSupport.find;
import static com.telvivex.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivex.android.R;
import com.telvivex.android.RoomActivity;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.handler.PublicChatHandler;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.sqllite.TelvivexDbManager;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.RoomServer;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test fixture for the live room: the app's state as login and the home screen leave it, RoomActivity opened with a
 * room from /api/room/search, what its public and private chat pages are given to show, and raw room clients.
 */
class Rooms {

	/**
	 * Every message the chat pages were given, in order; the recorders fill these.
	 */
	final List<String> pub = new ArrayList<String>(), pri = new ArrayList<String>();
	ActivityController<RoomActivity> controller;
	RoomActivity a;

	static Store.User newUser(String nick) {
		StubServers.start();
		Store s = StubServers.store();
		// The size-based suffix keeps usernames unique within one store.
		return s.addUser("room" + s.users().size(), "pw", nick);
	}

	/** A room of its own for each test, managed by host. */
	static RoomApi.Room newRoom(Store.User host) {
		return RoomApi.addRoom(host, host.nick + "的房间");
	}

	/**
	 * Logs u in as a saved login does at the app's start, and loads what the home screen loads: settings, the room
	 * gifts, the package catalog and u's packages.
	 */
	static User loginAs(Store.User u) {
		// The database manager is created with a context first; the table manager calls below take
		// none.
		TelvivexDbManager.getInstance(RuntimeEnvironment.getApplication());
		Utility.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		Utility.baseInfo = ApiData.getInstance().getAppBaseInfo(get("/api/latestSetting"));
		Gift55TableManager.getInstance().insert(ApiData.getInstance().doParseGift(get("/api/room/giftList?parterId=55")));
		Gift55TableManager.getInstance().setUtilityMap();
		User user = TestSupport.loginAs(u);
		// Reset so that opening the room performs its own login to the room server.
		Utility.IS_LOGIN_IN_ROOM = false;
		Utility.packageBoList = ApiData.getInstance().doParsePackageBoList(get("/m/gift/getPackage?userId=" + u.id));
		// The map is added to and never cleared, so entries from earlier logins stay.
		for (PackageBo bo : ApiData.getInstance().doParsePackageBoList(get("/m/gift/allPackage"))) {
			Utility.packageBoMap.put(bo.getPackageId(), bo);
		}
		return user;
	}

	/**
	 * Opens the room as the app does. The server answers the join only once the screen is laid out (on a device the
	 * network is slower than the first layout); from then on the chat pages' messages are recorded.
	 */
	Rooms open(RoomApi.Room room) {
		Room r = ApiData.getInstance().doParseRoomList(get("/api/room/search?roomId=" + room.id)).get(0);
		// Setup runs under the store's lock so that, as noted above, the join is not answered
		// before the screen is laid out.
		synchronized (StubServers.store()) {
			controller = Robolectric.buildActivity(RoomActivity.class, new Intent().putExtra("room", r)).setup();
		}
		a = controller.get();
		// The pages are wrapped after setup. This is early enough only because the join answer
		// waits for the lock.
		a.setPublicChatHandler(recorder(a.getPublicChatHandler(), pub));
		a.setPrivateChatHandler(recorder(a.getPrivateChatHandler(), pri));
		return this;
	}

	/**
	 * Records each message, then passes it on so the page still shows it. The private page is
	 * wrapped through the same type.
	 */
	private static PublicChatHandler recorder(final PublicChatHandler page, final List<String> into) {
		return new PublicChatHandler() {
			public void addMessage(String mess) {
				into.add(mess);
				page.addMessage(mess);
			}
		};
	}

	View view(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return text(view(R.id.main_view), id);
	}

	void click(int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted to the main looper without advancing the clock.
		idle(0);
	}

	/** Types into the chat input and presses its send button. */
	void say(String text) {
		((TextView) view(R.id.room_speak_text)).setText(text);
		click(R.id.room_send_btn);
	}

	/** Opens the online tab; returns the shown view with this text on it (null when none). */
	View onlineTab(String text) {
		((ViewPager) view(R.id.roomPager)).setCurrentItem(2, false);
		// Page 2 of the pager is the online tab. The jump skips the scroll animation, and 20 ms
		// lets the page draw.
		idle(20);
		return find(view(R.id.roomPager), text);
	}

	/** Opens the online tab and the action bar of the user's row, and presses the action with this label. */
	void userAction(String name, String action) {
		View row = row(onlineTab(name));
		ListView list = (ListView) row.getParent();
		// The item is clicked only when the action is not shown yet, so an already open bar is
		// left as it is.
		if (find(row, action) == null) {
			int pos = list.getPositionForView(row);
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			idle(20);
		}
		// The row is found again by name, since the list may rebind its rows after the click.
		View button = find(row(find(list, name)), action);
		((View) button.getParent()).performClick();
		idle(0);
	}

	private static View row(View v) {
		// Climbs to the list's direct child. v must lie under a ListView, or this throws.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Presses the shown view with this text under root (or its nearest parent that takes clicks). */
	static void press(View root, String text) {
		View v = find(root, text);
		// Climbs to the first view that takes clicks. If no ancestor does, this throws.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle(0);
	}

	/** The panel (gifts, eggs, box) shown over the room, or null. */
	View panel() {
		ViewGroup frame = (ViewGroup) view(R.id.content_frame);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the gift panel (its tabs come 400 ms later) and shows its tab. */
	View giftPanel(int tab) {
		click(R.id.room_gift_btn);
		// 500 ms covers the tabs' 400 ms delay.
		idle(500);
		((ViewPager) panel().findViewById(R.id.pager)).setCurrentItem(tab, false);
		idle(20);
		return panel();
	}

	/** Shows the more tab and presses its entry with this label. */
	void more(String label) {
		((ViewPager) view(R.id.roomPager)).setCurrentItem(3, false);
		idle(20);
		press(view(R.id.roomPager), label);
	}

	/** The content of the popup shown last, or null. */
	static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup that has been dismissed counts as none.
		return popup == null || !popup.isShowing() ? null : popup.getContentView();
	}

	/** Presses the item with this text in the popup shown last. */
	static void popupItem(String text) {
		press(popup(), text);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void close() {
		if (controller != null) {
			// Steps down through the lifecycle in order, so the activity releases what it holds
			// before the next test.
			controller.pause().stop().destroy();
		}
	}

	/** Waits until a message containing all the parts reaches the page. */
	static String shown(List<String> page, String... parts) {
		// An array, so the lambda can hand back the matching message.
		String[] found = new String[1];
		try {
			waitFor(() -> {
				for (String m : page) {
					boolean all = true;
					for (String p : parts) {
						all &= m.contains(p);
					}
					if (all) {
						found[0] = m;
						return true;
					}
				}
				return false;
			});
		} catch (AssertionError e) {
			// Rethrown with the parts and the whole page, so a failure shows what was actually
			// shown.
			throw new AssertionError("not shown: " + Arrays.toString(parts) + " in " + page);
		}
		return found[0];
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Reads what the server still sends until it closes the connection. */
	static boolean closedByServer(Socket s) throws Exception {
		// Returns only at end of stream. The 10 s read timeout throws first if the server never
		// closes.
		while (s.getInputStream().read() != -1) {
		}
		return true;
	}

	/** A raw client of the room server joined as u (a guest when u is null). */
	static Socket join(Store.User u, RoomApi.Room room) throws Exception {
		Socket socket = new Socket("127.0.0.1", RoomServer.PORT);
		// Reads on a silent connection fail after 10 s instead of hanging the test.
		socket.setSoTimeout(10000);
		// The join is frame 200. A guest sends user 0 and no token.
		socket.getOutputStream().write(RoomServer.frame(200, "{\"m_nUserId\":" + (u == null ? 0 : u.id)
				+ ",\"m_nRoomId\":" + room.id + ",\"sign\":\"" + (u == null ? "" : u.token) + "\"}"));
		return socket;
	}

	static void send(Socket s, int cmd, String json) throws Exception {
		s.getOutputStream().write(RoomServer.frame(cmd, json));
	}

	/** Reads frames until one with one of the codes; returns its JSON. */
	static JSONObject next(Socket s, int... codes) throws Exception {
		InputStream in = s.getInputStream();
		// Skips frames with other codes. It blocks until a match arrives or the read timeout
		// throws.
		while (true) {
			Object[] f = RoomServer.readFrame(in);
			for (int code : codes) {
				// f[0] holds the code and f[1] the parsed JSON.
				if ((Integer) f[0] == code) {
					return (JSONObject) f[1];
				}
			}
		}
	}

	static String get(String path) {
		try (InputStream in = new URL("http://api.videoportal.example" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure is rethrown unchecked, so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}
}
