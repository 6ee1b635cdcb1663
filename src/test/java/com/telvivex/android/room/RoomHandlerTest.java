/*
 * Drives the room screen against the stub socket server, where the host joins over a raw socket
 * and sends commands. The first test checks that the horn, box and VIP gift are refused for a user
 * with 1999 and that no balance changes. The second test checks that a stale sign brings the two
 * notice messages, then that command 210 from the host mutes the user and command 209 removes them
 * from the room. The room helper is opened per case and closed after each test.
 */
package com.telvivex.android.room;

import static com.telvivex.TestSupport.waitFor;
import static com.telvivex.android.room.Rooms.next;
import static com.telvivex.android.room.Rooms.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvivex.android.R;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The branches of the room's handler codes that the jobs rest on: refusals, a refused join, muting and kicking. */
@RunWith(RobolectricTestRunner.class)
public class RoomHandlerTest {

	/**
	 * A new instance is made for every test, so each test drives its own room.
	 */
	private final Rooms room = new Rooms();

	@After
	public void close() {
		room.close();
	}

	@Test
	public void paidThingsWithoutMoneyBoxOrVipAreRefused() throws Exception {
		Store.User host = Rooms.newUser("主播甲"), me = Rooms.newUser("阿甲");
		RoomApi.Room r = Rooms.newRoom(host);
		// The host's socket stays open for the whole test and is closed at the end.
		Socket hostClient = Rooms.join(host, r);
		StubServers.store().giveBalance(me.id, 1999);
		Rooms.loginAs(me);
		room.open(r);
		// Waits until the seat button is shown, so the room is ready before anything is tried.
		shown(room.pub, "上麦");

		room.click(R.id.room_horn_btn);
		room.say("喇叭");
		waitFor(() -> "发送失败,余额不足!".equals(ShadowToast.getTextOfLatestToast()));

		room.more("宝箱");
		room.click(R.id.box_img_kai);
		waitFor(() -> "您没有宝箱,每消费10W获1个宝箱!".equals(ShadowToast.getTextOfLatestToast()));
		// Closes the box panel so the gift panel can be opened next.
		room.panel().findViewById(R.id.space_touming_btn).performClick();

		Rooms.press(room.giftPanel(3), "钻戒");
		room.panel().findViewById(R.id.room_send_btn).performClick();
		waitFor(() -> "VIP才能赠送此类礼物!".equals(ShadowToast.getTextOfLatestToast()));
		// Neither the sender's nor the host's balance may change after the three refusals.
		assertEquals(1999, me.balance);
		assertEquals(0, host.balance);
		hostClient.close();
	}

	@Test
	public void theServerRefusesAStaleSignAndTheManagerMutesAndKicks() throws Exception {
		Store.User host = Rooms.newUser("主播甲"), me = Rooms.newUser("阿甲");
		RoomApi.Room r = Rooms.newRoom(host);
		// A stale sign makes the server refuse the join, which shows the two notices checked next.
		Rooms.loginAs(me).setSign("stale");
		room.open(r);
		shown(room.pub, "appendNotice", room.a.getString(R.string.xiu_room_tips1));
		shown(room.pub, "appendNotice", room.a.getString(R.string.xiu_room_tips2));
		// The refused room is closed before opening it again with a valid sign.
		room.close();

		Rooms.loginAs(me);
		room.open(r);
		Socket hostClient = Rooms.join(host, r);
		// Commands are only sent once the server knows the host by id, so they are not sent too
		// early.
		waitFor(() -> SocketsServer.getInstance().getUserInfoByid(host.id).m_nUserInfo.m_nUserId == host.id);
		// Sent from the host's socket with the user's id, command 210 mutes that user.
		Rooms.send(hostClient, 210, "{\"m_nKickedUserId\":" + me.id + "}");
		shown(room.pub, "阿甲", "被", "主播甲", "禁言了");
		room.say("还想说");
		// A muted user's message is refused with a toast.
		waitFor(() -> "您已被禁言!".equals(ShadowToast.getTextOfLatestToast()));

		Rooms.send(hostClient, 209, "{\"m_nKickedUserId\":" + me.id + "}");
		// Command 209 removes the user, which finishes the room screen.
		waitFor(() -> room.a.isFinishing());
		assertEquals("您被T出了房间!", ShadowToast.getTextOfLatestToast());
		shown(room.pub, "阿甲", "被", "主播甲", "T出了房间!");
		hostClient.close();
	}
}
