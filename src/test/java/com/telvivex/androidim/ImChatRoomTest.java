/*
 * Runs the group chat screen end to end. The app is logged in as a fan, and the host is a
 * plain-socket ImFixture.Client that joins the fan to his group and reads what the app sends.
 * openGroup reaches ImChatRoomActivity the way a user does, from the IM tab's list, then waits
 * until the group's members are stored locally. Outgoing chat messages are matched by cmd 3, and
 * uploads are checked by downloading their fileId as the host. tearDown runs both before and after
 * each test, stopping the shared ImServer and resetting its connect state so each test starts
 * without an earlier connection.
 */
package com.telvivex.androidim;

import static com.telvivex.TestSupport.waitFor;
import static com.telvivex.androidim.ImHomeTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.ImChatRoomActivity;
import com.telvivex.android.ImGroupInfoActivity;
import com.telvivex.androidim.socket.ImServer;
import com.telvivex.androidim.sqllite.EmoDetail;
import com.telvivex.androidim.sqllite.GroupUsers;
import com.telvivex.sdk.AlbumActivity;
import com.telvivex.sdk.sqllite.GroupIm;
import com.telvivex.sdk.sqllite.GroupMessage;
import com.telvivex.stubs.ShareApi;
import com.telvivex.stubs.Store;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImChatRoomTest {

	@Before
	@After
	public void tearDown() {
		ImServer.getInstance().safeStop();
		ImServer.getInstance().setmConnectState(0);
	}

	/** The IM tab as the fan sees it, then the chat room of the host's group opened from its list. */
	static ImChatRoomActivity openGroup(Store.User fan, Store.User host) {
		// Logs the fan in and switches the home screen to its IM tab.
		HomeNewActivity home = ImFixture.home(fan);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.imListView)).getRefreshableView();
		// There is one group row, clicked at position 1 because the pull-to-refresh list puts its
		// header at position 0.
		waitFor(() -> rows(list).size() == 1);
		list.performItemClick(null, 1, 0);
		// Builds the chat activity from the Intent the home screen actually started, so it gets
		// the same extras the app passes.
		ImChatRoomActivity a = Robolectric.buildActivity(ImChatRoomActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// More than one GroupUsers row for the group means the member list, at least the host and
		// the fan, has arrived.
		waitFor(() -> DataSupport.where("groupId = ?", String.valueOf(host.id)).count(GroupUsers.class) > 1);
		return a;
	}

	static ListView chatTab(ImChatRoomActivity a) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and
		// position 0 is the chat tab.
		Fragment tab1 = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		return (ListView) tab1.getView().findViewById(R.id.im_chat_list);
	}

	static byte[] download(Store.User u, long fileId) throws Exception {
		// Fetches an uploaded IM file as the given user, sending the user id and token as query
		// parameters.
		try (InputStream in = new URL("http://mobile.videoportal.example/m/im/file?fileId=" + fileId + "&userId=" + u.id
				+ "&imKey=" + u.token).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void textGifPictureAndVoiceReachAnotherMember() throws Exception {
		Store.User host = ImFixture.newHost(), fan = ImFixture.newUser();
		try (ImFixture.Client h = new ImFixture.Client(host)) {
			ImFixture.join(h, fan);
			h.send("{cmd:2,groupId:" + host.id + "}");
			ImFixture.loginAs(fan);
			// An emoticon pack is downloaded first, so the chat's face panel has a second tab.
			// Four EmoDetail rows for pack 1 mean the download has finished.
			EmoListActivity emo = Robolectric.buildActivity(EmoListActivity.class).setup().get();
			ListView packs = (ListView) emo.findViewById(R.id.emo_list);
			waitFor(() -> packs.getAdapter().getCount() == 2);
			packs.getAdapter().getView(0, null, packs).findViewById(R.id.emo_down_btn).performClick();
			waitFor(() -> DataSupport.where("emoId = ?", "1").count(EmoDetail.class) == 4);
			ImChatRoomActivity a = openGroup(fan, host);

			((EditText) a.findViewById(R.id.chat_sendmessage)).setText("你好");
			a.findViewById(R.id.btn_send).performClick();
			// The host's socket gets the typed text as a cmd 3 message, and the fan's own chat tab
			// then shows it after the fan's nick.
			assertEquals("你好", h.await(j -> j.optInt("cmd") == 3).getString("content"));
			waitFor(() -> rows(chatTab(a)).contains(fan.nick + " 你好"));

			ViewGroup faceTabs = (ViewGroup) a.getWindow().getDecorView().findViewById(R.id.face_tab_lay);
			assertEquals("萌兔", ((TextView) faceTabs.getChildAt(1)).getText());
			// Tab 1 is the downloaded pack. Picking its first face sends a kind 3 message whose
			// content is the gif URL for detail 101.
			faceTabs.getChildAt(1).performClick();
			((GridView) a.getWindow().getDecorView().findViewById(R.id.face_grid)).performItemClick(null, 0, 0);
			JSONObject gif = h.await(j -> j.optInt("cmd") == 3);
			assertEquals(3, gif.getInt("kind"));
			assertEquals("http://mobile.videoportal.example/m/emo/gif?detailId=101", gif.getString("content"));

			// The popup view is a private field, so it is read by reflection. Its picture button
			// opens a dialog, and the negative button leads to a picker started for a result.
			View more = ReflectionHelpers.getField(a, "moreLayPopView");
			more.findViewById(R.id.more_pic).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// The picker may start after the dialog closes, so the test waits before taking it.
			waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			// A four-byte file in the cache is returned as the picked image. The host must
			// download the same bytes by the message's fileId, and the message must be kind 2.
			File pic = new File(a.getCacheDir(), "pic.jpg");
			Files.write(pic.toPath(), new byte[] { 1, 2, 3, 4 });
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
			JSONObject picture = h.await(j -> j.optInt("cmd") == 3);
			assertEquals(2, picture.getInt("kind"));
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, download(host, picture.getLong("fileId")));

			// Switches input to voice mode. The touches go to the activity's onTouchEvent, 5 px
			// inside the press-to-say button's window position.
			a.findViewById(R.id.chat_mode_btn).performClick();
			int[] at = new int[2];
			a.findViewById(R.id.press_to_say).getLocationInWindow(at);
			a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
			String voice = ReflectionHelpers.getField(a, "voiceName");
			// the recorder under Robolectric writes nothing: the file the microphone would have filled
			Files.write(new File(StorageUtils.getCacheDirectory(a), voice).toPath(), new byte[] { 5, 6, 7 });
			// Holding for 1.1 s makes the recorded length at least 1000 ms, which the soundLength
			// check needs. The list then shows the length as 1".
			Thread.sleep(1100);
			a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
			JSONObject sound = h.await(j -> j.optInt("cmd") == 3);
			assertEquals(1, sound.getInt("kind"));
			assertTrue(sound.getInt("soundLength") >= 1000);
			assertArrayEquals(new byte[] { 5, 6, 7 }, download(host, sound.getLong("fileId")));
			ListView sounds = (ListView) a.findViewById(R.id.chat_listview);
			waitFor(() -> rows(sounds).contains("1\""));
		}
	}

	@Test
	public void backlogArrivesOnEntryAndStoredVoicesPageInByTens() throws Exception {
		Store.User host = ImFixture.newHost(), fan = ImFixture.newUser();
		try (ImFixture.Client h = new ImFixture.Client(host)) {
			ImFixture.join(h, fan);
			h.send("{cmd:2,groupId:" + host.id + "}");
			for (String text : new String[] { "一", "二" }) {
				// Each text is awaited back on the host's socket before the next one is sent,
				// which fixes their order on the server.
				h.send("{cmd:3,groupId:" + host.id + ",content:'" + text + "',kind:0}");
				h.await(j -> j.optInt("cmd") == 3);
			}
			ImFixture.loginAs(fan);
			// Saves twelve voice messages straight to the local table with negative ids and
			// soundLength of 2000 × i ms, for i from 1 to 12.
			for (int i = 1; i <= 12; i++) {
				GroupMessage old = new GroupMessage(new JSONObject().put("groupMessageId", -i).put("groupId", host.id)
						.put("userId", host.id).put("kind", 1).put("soundLength", 2000 * i), 1);
				old.save();
			}
			ImChatRoomActivity a = openGroup(fan, host);
			// The two texts the host sent before the fan entered appear on entry, in the order
			// sent, each after the host's nick.
			waitFor(() -> rows(chatTab(a)).equals(java.util.List.of(host.nick + " 一", host.nick + " 二")));

			ListView sounds = (ListView) a.findViewById(R.id.chat_listview);
			// Only ten stored voices load at first. Row 0 shows 20", the message with i = 10
			// (20000 ms).
			waitFor(() -> rows(sounds).size() == 10);
			assertEquals("20\"", rows(sounds).get(0));
			// Scrolling to the top loads the remaining two, after which row 0 shows 24", the
			// message with i = 12.
			sounds.setSelection(0);
			waitFor(() -> rows(sounds).size() == 12);
			assertEquals("24\"", rows(sounds).get(0));
		}
	}

	@Test
	public void groupInfoShowsTheHostAndLevelAndQuittingLeavesTheGroup() throws Exception {
		Store.User host = ImFixture.newHost(), fan = ImFixture.newUser();
		try (ImFixture.Client h = new ImFixture.Client(host)) {
			ImFixture.join(h, fan);
			ImChatRoomActivity a = openGroup(fan, host);
			// The info button opens a popup window, found through the application's shadow, whose
			// group-info row starts ImGroupInfoActivity.
			a.findViewById(R.id.pop_info_btn).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.group_info_btn_lay).performClick();
			ImGroupInfoActivity info = Robolectric.buildActivity(ImGroupInfoActivity.class,
					shadowOf(a).getNextStartedActivity()).setup().get();
			// The group name is the host's nick followed by his id in parentheses; the notice and
			// level texts are compared exactly.
			assertEquals(host.nick + "(" + host.id + ")", ((TextView) info.findViewById(R.id.im_group_name)).getText());
			assertEquals("欢迎加入" + host.nick + "的粉丝群", ((TextView) info.findViewById(R.id.im_group_notice)).getText());
			assertEquals("普通群100人", ((TextView) info.findViewById(R.id.group_level_des_text)).getText());

			info.findViewById(R.id.quit_group_lay).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Confirming the quit finishes both the info screen and the chat room and removes the
			// local GroupIm row for the group.
			waitFor(() -> info.isFinishing() && a.isFinishing());
			assertEquals(0, DataSupport.where("groupId = ?", String.valueOf(host.id)).count(GroupIm.class));
			// The host queries the group again, and the cmd 12 reply lists a single entry, so the
			// fan is no longer in it.
			h.send("{cmd:2,groupId:" + host.id + "}");
			assertEquals(1, h.await(j -> j.optInt("cmd") == 12).getJSONArray("info").length());
		}
	}

	@Test
	public void anotherMemberQuittingLeavesTheRoomOpen() throws Exception {
		Store.User host = ImFixture.newHost(), fan = ImFixture.newUser(), other = ImFixture.newUser();
		try (ImFixture.Client h = new ImFixture.Client(host)) {
			ImFixture.join(h, fan);
			ImFixture.join(h, other);
			ImChatRoomActivity a = openGroup(fan, host);
			// Three members are stored locally: the host, the fan and the other user.
			waitFor(() -> DataSupport.where("groupId = ?", String.valueOf(host.id)).count(GroupUsers.class) == 3);
			// The other member quits over its own connection with cmd 11 and gets cmd 11 back. The
			// fan's room must drop to two member rows and stay open.
			try (ImFixture.Client o = new ImFixture.Client(other)) {
				o.send("{cmd:11,groupId:" + host.id + "}");
				o.await(j -> j.optInt("cmd") == 11);
			}
			waitFor(() -> DataSupport.where("groupId = ?", String.valueOf(host.id)).count(GroupUsers.class) == 2);
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void hostTabShowsTheHostsAlbumAndShares() throws Exception {
		Store.User host = ImFixture.newHost(), fan = ImFixture.newUser();
		// One share and two album photos exist for the host before the fan opens the room.
		ShareApi.addShare(host, "我的新视频", "来看看");
		for (byte b = 1; b <= 2; b++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.videoportal.example/api/user/uploadAlbum")
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
			// Posts a multipart body with the host's userId field and a one-byte image part named
			// a.jpg.
			c.getOutputStream().write(("--b0\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + host.id
					+ "\r\n--b0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n\r\n" + b
					+ "\r\n--b0--\r\n").getBytes(StandardCharsets.UTF_8));
			// Reading the response is what makes HttpURLConnection send the request and wait for
			// it to finish.
			c.getInputStream().readAllBytes();
		}
		try (ImFixture.Client h = new ImFixture.Client(host)) {
			ImFixture.join(h, fan);
			ImChatRoomActivity a = openGroup(fan, host);
			((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
			View tab2 = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
			ListView list = ((PullToRefreshListView) tab2.findViewById(R.id.homeShareList)).getRefreshableView();
			waitFor(() -> rows(list).size() == 1 && rows(list).get(0).contains(host.nick + " ID:" + host.id));
			View header = null;
			// Walks adapter positions until a rendered row contains album_view.
			for (int i = 0; header == null; i++) {
				header = list.getAdapter().getView(i, null, list).findViewById(R.id.album_view);
			}
			View album = header;
			waitFor(() -> album.getVisibility() == View.VISIBLE);
			// With two photos only two slots are filled, so the third slot stays invisible.
			assertEquals(View.INVISIBLE, album.findViewById(R.id.pic_view3).getVisibility());

			// Tapping the second photo opens the viewer with both photos, starting at index 1.
			album.findViewById(R.id.pic_view2).performClick();
			AlbumActivity viewer = Robolectric.buildActivity(AlbumActivity.class, shadowOf(a).getNextStartedActivity())
					.setup().get();
			ViewPager pages = (ViewPager) viewer.findViewById(R.id.album_pager);
			assertEquals(2, pages.getAdapter().getCount());
			assertEquals(1, pages.getCurrentItem());
		}
	}
}
