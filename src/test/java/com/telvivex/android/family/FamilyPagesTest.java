/*
 * Family screens run against the stub user, room and family servers. Helpers build families whose
 * head has a room, open a family the way the app does from the grid, confirm dialogs, and read
 * list rows or the current rank page. The tests cover browsing a family, joining, buying and
 * wearing the badge and quitting, the user's own families and honours, rank tabs by time span, and
 * the fan-group chat. The IM server is shared across tests, so it is reset before and after each
 * one.
 */
package com.telvivex.android.family;

import com.telvivex.TestSupport;
import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.FamilyActivity;
import com.telvivex.android.FamilyDetailActivity;
import com.telvivex.android.FamilyHornorActivity;
import com.telvivex.android.FamilyInsideRankActivity;
import com.telvivex.android.FamilyMeActivity;
import com.telvivex.android.FamilyRankActivity;
import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.ImChatRoomActivity;
import com.telvivex.android.R;
import com.telvivex.androidim.socket.ImServer;
import com.telvivex.sdk.dal.FamilyInfo;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sqllite.GroupIm;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.FamilyApi;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyPagesTest {

	/**
	 * Runs both before and after each test, so an IM connection left by a test cannot carry over
	 * into the next one.
	 */
	@Before
	@After
	public void tearDown() {
		ImServer.getInstance().safeStop();
		ImServer.getInstance().setmConnectState(0);
	}

	/**
	 * The user count goes into the name so that each new user gets a distinct one.
	 */
	static Store.User newUser() {
		StubServers.start();
		Store s = StubServers.store();
		int n = s.users().size();
		return s.addUser("fam" + n, "pw", "nick" + n);
	}

	/** A family headed by a new host who has a room. */
	static FamilyApi.Family newFamily(String name) {
		// The head gets a room first; rank and honour tests credit gifts to that room.
		Store.User head = newUser();
		RoomApi.addRoom(head, head.nick + "的房间");
		// The family's short name is the first character of its name, so the name must not be
		// empty.
		return FamilyApi.addFamily(name, name.substring(0, 1), head);
	}

	/** The room of the family's head. */
	static RoomApi.Room headRoom(FamilyApi.Family f) {
		// Finds the room managed by the family's first host; get() throws if that host has no
		// room.
		return RoomApi.rooms().stream().filter(r -> r.mngerid == f.hosts.get(0)).findFirst().get();
	}

	static void loginAs(Store.User u) {
		TestSupport.loginAs(u);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the positive button of the dialog shown last.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The family grid as the app opens it, then a tap on the family. */
	static FamilyDetailActivity openFromGrid(FamilyApi.Family f) {
		// Clearing the cached family info makes the detail screen load its data again instead of
		// reusing an earlier test's.
		Utility.familyInfoMap.clear();
		FamilyActivity grid = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.familyGridView);
		// Runs again until the grid lists the family, because the list arrives asynchronously;
		// returns whether the click was handled.
		waitFor(() -> {
			for (int i = 0; i < view.getAdapter().getCount(); i++) {
				if (((FamilyInfo) view.getAdapter().getItem(i)).getFamilyId() == f.id) {
					return view.performItemClick(null, i, i);
				}
			}
			return false;
		});
		// The detail screen is built from the intent the grid started, with the same extras the
		// app passes.
		return Robolectric.buildActivity(FamilyDetailActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
	}

	/**
	 * Renders the row at position fresh from the adapter and reads the text of one of its views.
	 */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void browseFamiliesAndOpenOneWithItsRoomsAndManagers() {
		FamilyApi.Family f = newFamily("家族一");
		Store.User deputy = newUser(), host2 = newUser();
		// The deputy becomes a manager of the family with level 2.
		f.managers.put(deputy.id, 2);
		RoomApi.Room room2 = RoomApi.addRoom(host2, "二号房");
		// A second host joins the family, so the detail should show two hosts and two rooms.
		f.addHost(host2.id, System.currentTimeMillis());
		// Browsing is tested logged out.
		Utility.IS_LOGIN = false;
		FamilyDetailActivity a = openFromGrid(f);
		assertEquals("家族一", text(a, R.id.home_tag_title));
		assertEquals("主播：2       成员：0", text(a, R.id.family_host_static));
		GridView rooms = (GridView) a.findViewById(R.id.familyGridView);
		waitFor(() -> rooms.getAdapter().getCount() == 2);
		// The head is the first manager and the deputy the second; each image's tag holds the user
		// id.
		waitFor(() -> Integer.valueOf(deputy.id).equals(a.findViewById(R.id.family_manager_img2).getTag()));
		assertEquals(f.hosts.get(0), a.findViewById(R.id.family_manager_img1).getTag());

		// Item 1 is the second host's room, which opens a room screen carrying that room.
		rooms.performItemClick(null, 1, 1);
		assertEquals(room2.id, ((Room) shadowOf(a).getNextStartedActivity().getSerializableExtra("room")).getRoomid());
	}

	@Test
	public void joinBuyAndWearTheBadgeThenQuit() {
		FamilyApi.Family f = newFamily("星光");
		Store.User me = newUser();
		loginAs(me);
		FamilyDetailActivity a = openFromGrid(f);
		// The badge status shows only after the user's membership state has loaded.
		waitFor(() -> "未购买".equals(text(a, R.id.family_detail_me_text3)));
		// The top-right button joins here; the confirm dialog sends the request, and the store
		// records the membership.
		a.findViewById(R.id.logig_right_text).performClick();
		confirm();
		waitToast("请求已发送!");
		assertTrue(f.members.containsKey(me.id));

		// A new detail screen is needed to show the member state, where the button now reads as
		// quit.
		FamilyDetailActivity b = openFromGrid(f);
		waitFor(() -> "退出".equals(text(b, R.id.logig_right_text)));
		b.findViewById(R.id.buy_btn).performClick();
		confirm();
		// A new member has no balance, so the purchase fails and the badge end stays 0.
		waitToast("购买失败!");
		assertEquals(0, f.members.get(me.id).badgeEnd);

		// With 1500 credited, buying one month leaves a balance of 500 both in the store and in
		// Utility.amount.
		StubServers.store().giveBalance(me.id, 1500);
		b.findViewById(R.id.buy_btn).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.family_buy_month1).performClick();
		confirm();
		waitToast("购买成功!");
		waitFor(() -> "(未佩戴)|佩戴".equals(text(b, R.id.family_detail_me_text3)));
		assertEquals(500, me.balance);
		assertEquals(500, Utility.amount);

		// Tapping the status text while the badge is not worn puts it on.
		b.findViewById(R.id.family_detail_me_text3).performClick();
		waitToast("佩戴成功!");
		assertTrue(f.members.get(me.id).wearing);

		// Quitting resets the button to join and removes the membership.
		b.findViewById(R.id.logig_right_text).performClick();
		confirm();
		waitToast("已退出!");
		waitFor(() -> "加入".equals(text(b, R.id.logig_right_text)));
		assertFalse(f.members.containsKey(me.id));
	}

	@Test
	public void myFamiliesAndHonours() {
		// A family the user does not belong to, which must not appear on the user's list.
		newFamily("小家");
		FamilyApi.Family big = newFamily("大家");
		Store.User me = newUser();
		big.members.put(me.id, new FamilyApi.Member());
		// The gift in the head's room counts for the big family, which the honour page then ranks
		// first.
		headRoom(big).give(me.id, 800, System.currentTimeMillis());
		loginAs(me);

		FamilyMeActivity mine = Robolectric.buildActivity(FamilyMeActivity.class).setup().get();
		ListView myList = (ListView) mine.findViewById(R.id.familyMeList);
		waitFor(() -> myList.getAdapter().getCount() == 1);
		assertEquals("大家", row(myList, 0, R.id.family_item_name));

		Intent byId = new Intent().putExtra("familyId", big.id);
		FamilyHornorActivity honours = Robolectric.buildActivity(FamilyHornorActivity.class, byId).setup().get();
		waitFor(() -> "第1名次".equals(text(honours, R.id.family_hornor_text_5)));
	}

	/** One column (a view id of the row) of the rank page the pager shows. */
	static List<String> shownColumn(Activity a, int id) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		ListView list = (ListView) page.getView().findViewById(R.id.familyRankList);
		List<String> column = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			column.add(row(list, i, id));
		}
		return column;
	}

	@Test
	public void rankTabsListWhatFallsInTheirSpan() {
		long now = System.currentTimeMillis();
		FamilyApi.Family old = newFamily("老牌"), fresh = newFamily("新秀");
		Store.User fan = newUser(), host2 = newUser();
		// The old family's head room got 500 forty days ago; today its second host's room gets 200
		// and the fresh family gets 300.
		headRoom(old).give(fan.id, 500, now - 40 * RoomApi.DAY);
		RoomApi.addRoom(host2, "二号房").give(fan.id, 200, now);
		old.addHost(host2.id, now);
		headRoom(fresh).give(fan.id, 300, now);

		FamilyRankActivity rank = Robolectric.buildActivity(FamilyRankActivity.class).setup().get();
		waitFor(() -> shownColumn(rank, R.id.family_item_name).containsAll(Arrays.asList("老牌", "新秀")));
		List<String> day = shownColumn(rank, R.id.family_item_name);
		// On the first tab, only today's gifts count, so 300 ranks above 200.
		assertTrue(day.indexOf("新秀") < day.indexOf("老牌"));
		((ViewPager) rank.findViewById(R.id.pager)).setCurrentItem(3, false);
		waitFor(() -> shownColumn(rank, R.id.family_item_name).containsAll(Arrays.asList("老牌", "新秀")));
		List<String> total = shownColumn(rank, R.id.family_item_name);
		assertTrue(total.indexOf("老牌") < total.indexOf("新秀"));

		Intent byId = new Intent().putExtra("familyId", old.id);
		FamilyInsideRankActivity inside = Robolectric.buildActivity(FamilyInsideRankActivity.class, byId).setup().get();
		// Inside the old family, the first tab lists only the second host with today's 200; tab 3
		// lists 500 and then 200.
		waitFor(() -> shownColumn(inside, R.id.family_item_info).equals(Arrays.asList("200")));
		assertEquals(Arrays.asList(host2.nick), shownColumn(inside, R.id.family_item_name));
		((ViewPager) inside.findViewById(R.id.pager)).setCurrentItem(3, false);
		waitFor(() -> shownColumn(inside, R.id.family_item_info).equals(Arrays.asList("500", "200")));
	}

	@Test
	public void fanGroupOpensTheImChatRoom() {
		FamilyApi.Family f = newFamily("粉丝团");
		Store.User me = newUser();
		f.members.put(me.id, new FamilyApi.Member());
		loginAs(me);
		// the home screen's IM tab logs in; the IM server lists the family's fan group among the member's groups
		Robolectric.buildActivity(HomeNewActivity.class).setup();
		// Waits until the family's fan group is saved as a GroupIm row; the detail screen shows
		// the fan-group entry only after that.
		waitFor(() -> DataSupport.where("groupId = ?", String.valueOf(f.id)).count(GroupIm.class) == 1);
		FamilyDetailActivity a = openFromGrid(f);
		View fans = a.findViewById(R.id.family_room_lay_view3);
		waitFor(() -> fans.getVisibility() == View.VISIBLE);
		fans.performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ImChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the family's group as its extra.
		assertEquals(f.id, ((GroupIm) chat.getSerializableExtra("groupIm")).getGroupId());
	}
}
