/*
 * Each test adds users and a room to the store, connects other members to the room's socket server
 * with Rooms.join, logs a user in, and opens the room through the shared Rooms helper, which is
 * closed after every test. Assertions check three sides: what the screen shows (the content
 * recorded for the public and private chat pages in pub and pri, view texts and toasts), the raw
 * JSON the other members' sockets receive, and the balances, packages and follows left in the
 * store. Many steps use waitFor because socket messages and server replies arrive on other
 * threads.
 */
package com.telvivex.android.room;

import static com.telvivex.TestSupport.find;
import static com.telvivex.TestSupport.waitFor;
import static com.telvivex.android.room.Rooms.next;
import static com.telvivex.android.room.Rooms.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telvivex.android.PayActivity;
import com.telvivex.android.R;
import com.telvivex.android.RankActivity;
import com.telvivex.android.RankFansPagerActivity;
import com.telvivex.android.SmallActivity;
import com.telvivex.android.UserDetailActivity;
import com.telvivex.sdk.RoomTab1Fragment;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import java.lang.reflect.Method;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The live room's jobs, each from RoomActivity opened as the app opens it, against the servers in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {

	private final Rooms room = new Rooms();

	@After
	public void close() {
		room.close();
	}

	@Test
	public void enterARoom() throws Exception {
		Store.User host = Rooms.newUser("主播甲"), me = Rooms.newUser("阿甲"), other = Rooms.newUser("阿乙");
		RoomApi.Room r = Rooms.newRoom(host);
		// A member and a second connection with no user join before the user opens the room, so
		// the online tab count must reach 3 once the user is in.
		Socket peer = Rooms.join(other, r), guest = Rooms.join(null, r);
		next(guest, 1);
		Rooms.loginAs(me);
		room.open(r);
		shown(room.pub, "欢迎来到主播甲的房间");
		waitFor(() -> "主播甲".equals(room.text(R.id.room_manager_name)));
		assertEquals("ID:" + host.id, room.text(R.id.room_notice));
		assertEquals("+关注", room.text(R.id.attent_heart_text));

		assertTrue(room.onlineTab("阿乙") != null);
		assertTrue(find(room.view(R.id.roomIndicator), "在线(3)") != null);

		// A host connection that arrives later is what puts one video view into vedio_xiuchang and
		// hides the loading spinner. Closing that socket must announce the host leaving and hide
		// the video again.
		Socket hostClient = Rooms.join(host, r);
		shown(room.pub, "欢迎主播", "主播甲", "上麦");
		ViewGroup video = (ViewGroup) room.view(R.id.vedio_xiuchang);
		waitFor(() -> video.getChildCount() == 1);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, room.view(R.id.loading_progress).getVisibility());

		hostClient.close();
		shown(room.pub, "主播", "主播甲", "下麦");
		waitFor(() -> video.getVisibility() == View.GONE);
		peer.close();
		guest.close();
	}

	@Test
	public void anotherRoomOpensInTheOpenScreenByItsId() {
		Store.User me = Rooms.newUser("阿甲");
		RoomApi.Room first = Rooms.newRoom(Rooms.newUser("主播甲")), second = Rooms.newRoom(Rooms.newUser("主播乙"));
		Rooms.loginAs(me);
		room.open(first);
		shown(room.pub, "欢迎来到主播甲的房间");
		// newIntent gives the open screen only a roomId. The screen must switch rooms in place, so
		// getRoom afterwards reports the second room.
		room.controller.newIntent(new Intent().putExtra("roomId", second.id));
		shown(room.pub, "欢迎来到主播乙的房间");
		waitFor(() -> "主播乙".equals(room.text(R.id.room_manager_name)));
		assertEquals(second.id, room.a.getRoom().getRoomid());
	}

	@Test
	public void publicChatReachesTheOthersInTheRoom() throws Exception {
		Store.User me = Rooms.newUser("阿甲"), other = Rooms.newUser("阿乙");
		RoomApi.Room r = Rooms.newRoom(Rooms.newUser("主播甲"));
		Socket peer = Rooms.join(other, r);
		Rooms.loginAs(me);
		room.open(r);
		// Waits until the socket server lists the other member, so the chat sent next has a
		// recipient in the room.
		waitFor(() -> SocketsServer.getInstance().getUserInfoByid(other.id).m_nUserInfo.m_nUserId == other.id);

		room.say("大家好");
		JSONObject got = next(peer, 10);
		assertEquals("大家好", got.getString("m_strChatContent"));
		assertEquals(me.id, got.getInt("m_nSendChatUserId"));
		// A receiver id of 0 addresses the whole room, the same form the peer uses below. After
		// sending, the input field must be empty.
		assertEquals(0, got.getInt("m_nRecvChatUserId"));
		shown(room.pub, "您", "说：", "大家好");
		assertEquals("", room.text(R.id.room_speak_text));

		// The peer sends its own room-wide chat over its socket, and the screen must show it under
		// the peer's nick.
		Rooms.send(peer, 201, "{\"m_nRecvChatUserId\":0,\"m_strChatContent\":\"欢迎\",\"m_nMsgType\":1}");
		shown(room.pub, "阿乙", "欢迎");
		peer.close();
	}

	@Test
	public void whisperNeedsVipAndCaitiaoGoesToTheRoom() throws Exception {
		Store.User me = Rooms.newUser("阿甲"), other = Rooms.newUser("阿乙"), third = Rooms.newUser("阿丙");
		RoomApi.Room r = Rooms.newRoom(Rooms.newUser("主播甲"));
		Socket peer = Rooms.join(other, r), bystander = Rooms.join(third, r);
		Rooms.loginAs(me);
		room.open(r);
		waitFor(() -> SocketsServer.getInstance().getUserInfoByid(third.id).m_nUserInfo.m_nUserId == third.id);

		// Without the flag, choosing private chat shows a toast but still targets the chosen
		// member. The message goes out with that member's receiver id, yet the bystander also gets
		// it, so it is sent openly rather than as a whisper.
		room.userAction("阿乙", "私聊");
		assertEquals("VIP会员才能使用悄悄话!", ShadowToast.getTextOfLatestToast());
		assertEquals("阿乙", room.text(R.id.chart_person_text));
		assertEquals(View.GONE, room.view(R.id.private_tips).getVisibility());
		room.say("悄悄话一");
		JSONObject open = next(peer, 10);
		assertEquals("悄悄话一", open.getString("m_strChatContent"));
		assertEquals(other.id, open.getInt("m_nRecvChatUserId"));
		assertEquals("悄悄话一", next(bystander, 10).getString("m_strChatContent"));

		room.click(R.id.caitiao_layout);
		Rooms.popupItem(room.a.getString(R.string.caitiao1));
		// The first caitiao item sends <number>1<number> as its content, and the same text reaches
		// the public page through appendCaitiao.
		assertEquals("<number>1<number>", next(peer, 12).getString("m_strChatContent"));
		shown(room.pub, "appendCaitiao", "<number>1<number>");

		// Flag 0x100 is given while the room is closed, and the user logs in again, so the
		// reopened room reads it. Now private chat shows private_tips, the whisper reaches the
		// peer and the private page, and switching back to public chat reaches the bystander.
		room.close();
		StubServers.store().giveFlag(me.id, 0x100);
		Rooms.loginAs(me);
		room.open(r);
		waitFor(() -> room.onlineTab("阿乙") != null);
		room.userAction("阿乙", "私聊");
		assertEquals(View.VISIBLE, room.view(R.id.private_tips).getVisibility());
		room.say("悄悄话二");
		assertEquals("悄悄话二", next(peer, 11).getString("m_strChatContent"));
		shown(room.pri, "悄悄的说", "悄悄话二");
		room.userAction("阿乙", "公聊");
		room.say("公开");
		assertEquals("公开", next(bystander, 10, 11).getString("m_strChatContent"));
		peer.close();
		bystander.close();
	}

	@Test
	public void sendAGiftFromTheGiftPanel() throws Exception {
		Store.User host = Rooms.newUser("主播甲"), me = Rooms.newUser("阿甲"), other = Rooms.newUser("阿乙");
		RoomApi.Room r = Rooms.newRoom(host);
		Socket hostClient = Rooms.join(host, r), peer = Rooms.join(other, r);
		// The balance starts at 150. One 香吻 takes the user to 50 and gives the host 100. The
		// second try, with 50 left, opens the pay popup and charges nothing.
		StubServers.store().giveBalance(me.id, 150);
		Rooms.loginAs(me);
		room.open(r);
		shown(room.pub, "上麦");

		View panel = room.giftPanel(0);
		assertEquals("150点券", Rooms.text(panel, R.id.myAccount));
		Rooms.press(panel, "香吻");
		panel.findViewById(R.id.room_send_btn).performClick();
		shown(room.pub, "您", "送给", "主播甲", "香吻");
		JSONObject notice = next(peer, 13);
		// The notice the peer receives carries the gift as m_nStageID 2, along with the sender and
		// receiver ids.
		assertEquals(2, notice.getInt("m_nStageID"));
		assertEquals(me.id, notice.getInt("m_nUserID"));
		assertEquals(host.id, notice.getInt("m_nDestUserID"));
		assertEquals(50, me.balance);
		assertEquals(100, host.balance);
		// The panel closes after a send. giftPanel(0) opens it again, and it must now show the new
		// balance.
		waitFor(() -> room.panel() == null);

		panel = room.giftPanel(0);
		assertEquals("50点券", Rooms.text(panel, R.id.myAccount));
		panel.findViewById(R.id.room_send_btn).performClick();
		waitFor(() -> Rooms.popup() != null && Rooms.popup().findViewById(R.id.pay_btn) != null);
		assertEquals(50, me.balance);
		Rooms.popupItem("充值");
		// Choosing 充值 in the popup starts PayActivity from the room screen.
		assertEquals(PayActivity.class.getName(), shadowOf(room.a).getNextStartedActivity().getComponent().getClassName());
		hostClient.close();
		peer.close();
	}

	@Test
	public void theChatPageShowsWhatCameBeforeItWasReadyOnTheUiThread() throws Exception {
		Rooms.loginAs(Rooms.newUser("阿甲"));
		room.open(Rooms.newRoom(Rooms.newUser("主播甲")));
		shown(room.pub, "欢迎来到主播甲的房间");
		WebView page = null;
		for (Fragment f : room.a.getSupportFragmentManager().getFragments()) {
			if (f instanceof RoomTab1Fragment && f.getArguments().getInt("chatKind") == 1) {
				page = (WebView) ((ViewGroup) f.getView()).getChildAt(0);
			}
		}
		// onReady is reached the way the page reaches it: through the object registered under the
		// JavaScript name "android", called by reflection.
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		Method onReady = bridge.getClass().getMethod("onReady", int.class);
		onReady.setAccessible(true);
		// the page calls its bridge on a thread of its own
		Thread js = new Thread(() -> {
			try {
				onReady.invoke(bridge, 320);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		js.start();
		js.join();
		// Right after the bridge thread ends, the page has loaded only index.html. The content
		// queued before the page was ready is loaded from the main looper, so the last entry in
		// pub becomes the last loaded URL only after Rooms.idle(0).
		assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
		Rooms.idle(0);
		assertEquals(room.pub.get(room.pub.size() - 1), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aGiftWithNoReceiverIsRefusedWithoutAChargeAndTheUserStaysInTheRoom() throws Exception {
		Store.User me = Rooms.newUser("阿甲"), other = Rooms.newUser("阿乙");
		// No host joins this room, so the gift has no receiver. The pay popup appears, yet the
		// balance stays at 150 and the user can still chat.
		RoomApi.Room r = Rooms.newRoom(Rooms.newUser("主播甲"));
		Socket peer = Rooms.join(other, r);
		StubServers.store().giveBalance(me.id, 150);
		Rooms.loginAs(me);
		room.open(r);
		waitFor(() -> SocketsServer.getInstance().getUserInfoByid(other.id).m_nUserInfo.m_nUserId == other.id);

		View panel = room.giftPanel(0);
		Rooms.press(panel, "香吻");
		panel.findViewById(R.id.room_send_btn).performClick();
		waitFor(() -> Rooms.popup() != null && Rooms.popup().findViewById(R.id.pay_btn) != null);
		assertEquals(150, me.balance);

		room.say("还在");
		assertEquals("还在", next(peer, 10).getString("m_strChatContent"));
		peer.close();
	}

	@Test
	public void useAHornAndAFlyingScreenFromThePackages() throws Exception {
		Store.User me = Rooms.newUser("阿甲"), other = Rooms.newUser("阿乙");
		RoomApi.Room r = Rooms.newRoom(Rooms.newUser("主播甲"));
		Socket peer = Rooms.join(other, r);
		// The user gets one package of id 1 and one of id 2. Each is used up by a single send, so
		// its key leaves the user's packages.
		StubServers.store().givePackage(me.id, 1, 1);
		StubServers.store().givePackage(me.id, 2, 1);
		Rooms.loginAs(me);
		room.open(r);
		waitFor(() -> SocketsServer.getInstance().getUserInfoByid(other.id).m_nUserInfo.m_nUserId == other.id);

		Rooms.press(room.giftPanel(5), "小喇叭");
		// Picking an item from panel 5 relabels the send button. The next say goes out as that
		// item's message, with the text in m_strContent instead of chat content.
		assertEquals("喇叭", room.text(R.id.room_send_btn));
		room.say("喇叭话");
		JSONObject horn = next(peer, 20);
		assertEquals("喇叭话", horn.getString("m_strContent"));
		shown(room.pub, "喇叭话");
		// The success toast comes from a server reply, so it is waited for before the package is
		// checked.
		waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(me.packages.containsKey(1));

		Rooms.press(room.giftPanel(5), "飞屏");
		assertEquals("飞屏", room.text(R.id.room_send_btn));
		room.say("飞屏话");
		assertEquals("飞屏话", next(peer, 21).getString("m_strContent"));
		// The flying text starts with the sender's nick, a full-width colon and the text, and may
		// have more after it, hence startsWith.
		waitFor(() -> room.text(R.id.fly_text).startsWith("阿甲：飞屏话"));
		assertFalse(me.packages.containsKey(2));
		peer.close();
	}

	@Test
	public void smashAnEggAndOpenABox() throws Exception {
		Store.User host = Rooms.newUser("主播甲"), me = Rooms.newUser("阿甲");
		RoomApi.Room r = Rooms.newRoom(host);
		StubServers.store().giveBalance(me.id, 1000);
		Rooms.loginAs(me);
		room.open(r);
		shown(room.pub, "欢迎来到");

		// The egg prize is random. A win that mentions 点券 must leave a positive balance, and any
		// other prize must add a package. The message text becomes the assertion message.
		room.more("砸金蛋");
		room.click(R.id.wood_lay);
		String won = shown(room.pri, "恭喜您砸中");
		waitFor(() -> Rooms.text(room.panel(), R.id.egg_gift_text).startsWith("您砸中"));
		assertEquals("余额:" + me.balance, Rooms.text(room.panel(), R.id.egg_amount_text));
		assertTrue(won, won.contains("点券") ? me.balance > 0 : !me.packages.isEmpty());
		room.panel().findViewById(R.id.space_touming_btn).performClick();

		// Tops the balance up to exactly 100000, whatever the egg left, then sends stage 1003
		// times 20 over the user's own socket. The reply reports a balance of 0, and that spending
		// is what sets the box counter to 1. Opening the box then gives 1000, so the balance ends
		// at 1000 and the counter at 0.
		StubServers.store().giveBalance(me.id, 100000 - me.balance);
		Socket mine = Rooms.join(me, r);
		Rooms.send(mine, 202, "{\"m_nDestUserID\":" + host.id + ",\"m_nStageID\":1003,\"m_nStageNumb\":20,\"m_strRcvUserName\":\"主播甲\"}");
		assertEquals(0, next(mine, 14).getInt("m_nDotMoney"));
		room.more("宝箱");
		waitFor(() -> "1".equals(Rooms.text(room.panel(), R.id.more_box_text_r1)));
		room.click(R.id.box_img_kai);
		shown(room.pri, "恭喜您开宝箱获得 1000 点券!");
		assertEquals("开宝箱获得1000点券", Rooms.text(room.panel(), R.id.egg_gift_text));
		assertEquals("0", Rooms.text(room.panel(), R.id.more_box_text_r1));
		assertEquals(1000, me.balance);
		mine.close();
	}

	@Test
	public void userListActions() throws Exception {
		Store.User me = Rooms.newUser("阿甲"), other = Rooms.newUser("阿乙"), third = Rooms.newUser("阿丙");
		RoomApi.Room r = Rooms.newRoom(Rooms.newUser("主播甲"));
		Socket peer = Rooms.join(other, r), victim = Rooms.join(third, r);
		// Flag 0x04 is set before login. The mute and kick below must take effect: the muted
		// peer's next chat is answered with an error message, and the kicked socket is closed by
		// the server.
		StubServers.store().giveFlag(me.id, 0x04);
		Rooms.loginAs(me);
		room.open(r);
		waitFor(() -> SocketsServer.getInstance().getUserInfoByid(third.id).m_nUserInfo.m_nUserId == third.id);

		room.userAction("阿乙", "TA的档案");
		// The profile screen starts after a reply, so the test waits for a started intent before
		// taking it.
		waitFor(() -> shadowOf(room.a).peekNextStartedActivity() != null);
		Intent card = shadowOf(room.a).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(other.id, ((User) card.getSerializableExtra("userDetail")).getUserid());

		room.userAction("阿乙", "公聊");
		assertEquals("阿乙", room.text(R.id.chart_person_text));
		room.say("你好");
		assertEquals(me.id, next(peer, 10).getInt("m_nSendChatUserId"));
		shown(room.pub, "您", "对", "阿乙", "说：", "你好");

		room.userAction("阿乙", "禁言");
		shown(room.pub, "阿乙", "被", "阿甲", "禁言了");
		Rooms.send(peer, 201, "{\"m_nRecvChatUserId\":0,\"m_strChatContent\":\"还想说\",\"m_nMsgType\":1}");
		assertEquals("您已被禁言!", next(peer, 102).getString("message"));

		room.userAction("阿丙", "踢出");
		shown(room.pub, "阿丙", "被", "阿甲", "T出了房间!");
		assertTrue(Rooms.closedByServer(victim));
		waitFor(() -> room.onlineTab("阿丙") == null);

		// The label offered is the user's current state. Choosing 在线 switches the user to hidden,
		// and the tab then reads 隐身. Choosing 隐身 switches back, and the tab reads 在线 again.
		room.userAction("阿甲", "在线");
		waitFor(() -> "隐身成功!".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> room.onlineTab("隐身") != null);
		room.userAction("阿甲", "隐身");
		waitFor(() -> "显身成功!".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> room.onlineTab("在线") != null);
		peer.close();
	}

	@Test
	public void followTheHostAndTheMoreTabsLinksShareAndVoice() throws Exception {
		Store.User host = Rooms.newUser("主播甲"), me = Rooms.newUser("阿甲");
		RoomApi.Room r = Rooms.newRoom(host);
		// Before the room opens, the user spends part of a balance of 10 on one stage 1 gift to
		// the host over a raw socket. The fans ranking opened later must list this user's nick.
		StubServers.store().giveBalance(me.id, 10);
		Socket mine = Rooms.join(me, r);
		Rooms.send(mine, 202, "{\"m_nDestUserID\":" + host.id + ",\"m_nStageID\":1,\"m_nStageNumb\":1,\"m_strRcvUserName\":\"主播甲\"}");
		next(mine, 14);
		mine.close();
		Rooms.loginAs(me);
		room.open(r);
		waitFor(() -> "主播甲".equals(room.text(R.id.room_manager_name)));

		room.click(R.id.attent_layout);
		// Following and unfollowing each wait for the label to change, then check the store's
		// follow list.
		waitFor(() -> "已关注".equals(room.text(R.id.attent_heart_text)));
		assertTrue(me.follows.contains(host.id));
		room.click(R.id.attent_layout);
		waitFor(() -> "+关注".equals(room.text(R.id.attent_heart_text)));
		assertTrue(me.follows.isEmpty());

		Object[][] links = { { "主播档案", UserDetailActivity.class }, { "排行榜", RankActivity.class },
				{ "我的名片", UserDetailActivity.class }, { "商城", SmallActivity.class }, { "充值", PayActivity.class },
				{ "粉丝榜", RankFansPagerActivity.class } };
		// Only the last started intent is kept, and the fans ranking activity is built from it.
		Intent started = null;
		for (Object[] link : links) {
			room.more((String) link[0]);
			waitFor(() -> shadowOf(room.a).peekNextStartedActivity() != null);
			started = shadowOf(room.a).getNextStartedActivity();
			assertEquals((String) link[0], ((Class<?>) link[1]).getName(), started.getComponent().getClassName());
		}
		// The fans ranking is built as its own activity from that intent, and its window must come
		// to show the user who gave the gift above.
		RankFansPagerActivity fans = Robolectric.buildActivity(RankFansPagerActivity.class, started).setup().get();
		waitFor(() -> find(fans.getWindow().getDecorView(), "阿甲") != null);

		room.click(R.id.right_btn_2);
		Rooms.popupItem("分享");
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());

		// The mic button switches input to voice: the send button is hidden and the gift button is
		// shown.
		room.click(R.id.room_mike_btn);
		assertTrue(ShadowToast.showedToast("请开始说话!"));
		assertEquals(View.GONE, room.view(R.id.room_send_btn).getVisibility());
		assertEquals(View.VISIBLE, room.view(R.id.room_gift_btn).getVisibility());
	}
}
