/*
 * Starts older activities directly with Robolectric and checks what they show: HomeActivity's hot
 * tab and left menu, a left-menu request that finishes after its screen is destroyed,
 * Room2Activity entering a room, and the swipe-back base activity that draws a preview of the
 * previous screen. Tests log in through Rest and wait for asynchronous loads with waitFor. get
 * opens a path on the fixed API host, returns the body as UTF-8 text, and wraps any failure in
 * IllegalStateException.
 */
package com.telvivex.android.rest;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.HomeActivity;
import com.telvivex.android.MyWebViewAliActivity;
import com.telvivex.android.R;
import com.telvivex.android.Room2Activity;
import com.telvivex.android.RoomActivity;
import com.telvivex.sdk.HomePagerFragment;
import com.telvivex.sdk.TelvivexBaseBk2Activity;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sqllite.TelvivexDbManager;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older screens that stand beside the ones the app reaches, each started and looked at. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	@Test
	public void homeActivityShowsTabsRoomsAndTheLeftMenu() {
		Rest.login();
		// The user is stored in TelvivexUserKeeper before the activity is built. The left menu
		// later has to show this user's nickname.
		TelvivexUserKeeper.keepUserInfo(RuntimeEnvironment.getApplication(), Utility.user);
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals("热门", pager.getAdapter().getPageTitle(0));
		// The hot tab is found by the tag FragmentPagerAdapter gives its fragments:
		// "android:switcher:", the pager id, a colon, and the position.
		HomePagerFragment hot = (HomePagerFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":0");
		waitFor(() -> hot.getmListAdapter().getCount() > 0);
		ListView list = (ListView) hot.getView().findViewById(android.R.id.list);
		// The first row is built straight from the adapter and its top_btn is clicked. The started
		// intent's room must carry the same manager name the card shows.
		View card = hot.getmListAdapter().getView(0, null, list).findViewById(R.id.item1);
		card.findViewById(R.id.top_btn).performClick();
		Intent open = Rest.started(a);
		assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(((TextView) card.findViewById(R.id.name)).getText().toString(),
				((Room) open.getSerializableExtra("room")).getMngeridname());

		a.findViewById(R.id.nav_left_btn).performClick();
		View menu = a.findViewById(R.id.menu_left);
		assertTrue(menu.isShown());
		assertEquals(Utility.user.getNickname(), ((TextView) menu.findViewById(R.id.user_nickname)).getText().toString());
	}

	@Test
	public void myDetailAskedForFromTheLeftMenuOpensNothingOnceTheScreenIsGone() {
		Rest.login();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.nav_left_btn).performClick();
		// The flag is cleared just before the detail request, and the screen is then destroyed.
		// The wait ends only when the request's completion sets IS_NEED_REFRESH_MENU to true
		// again, which it does even with no screen left.
		Utility.IS_NEED_REFRESH_MENU = false;
		home.get().findViewById(R.id.myinfo_text).performClick();
		home.pause().stop().destroy();
		waitFor(() -> Utility.IS_NEED_REFRESH_MENU);
	}

	@Test
	public void room2ActivityEntersTheRoom() {
		Store.User host = StubServers.store().addUser("room2host", "pw", "主播丙");
		RoomApi.Room r = RoomApi.addRoom(host, "丙的房间");
		Rest.login();
		// Prepares the shared state the activity reads: the database singleton for this
		// application, and Utility.baseInfo parsed from the latest settings. The Room passed in is
		// the first result of a room search for the new room's id.
		TelvivexDbManager.getInstance(RuntimeEnvironment.getApplication());
		Utility.baseInfo = ApiData.getInstance().getAppBaseInfo(get("/api/latestSetting"));
		Room room = ApiData.getInstance().doParseRoomList(get("/api/room/search?roomId=" + r.id)).get(0);
		ActivityController<Room2Activity> c;
		// Holding the store's monitor during setup blocks any code that synchronizes on the same
		// store until the activity has been created and resumed.
		synchronized (StubServers.store()) {
			c = Robolectric.buildActivity(Room2Activity.class, new Intent().putExtra("room", room)).setup();
		}
		View main = c.get().findViewById(R.id.main_view);
		waitFor(() -> "主播丙".equals(((TextView) main.findViewById(R.id.room_manager_name)).getText().toString()));
		c.pause().stop().destroy();
	}

	@Test
	public void swipeBackScreenShowsThePreviousScreenBehindItsContent() {
		StubServers.start();
		MyWebViewAliActivity prev = Robolectric.buildActivity(MyWebViewAliActivity.class,
				new Intent().putExtra("url", "http://newpay.example/ali.jsp")).setup().get();
		// startPreviewActivity stores an image of the previous screen in mBytesRefs under a key
		// that travels in the intent. After the preview activity finishes, that key must be gone
		// from the map.
		IntentUtils.startPreviewActivity(prev, new Intent(prev, TelvivexBaseBk2Activity.class));
		Intent i = Rest.started(prev);
		String key = i.getStringExtra(IntentUtils.KEY_PREVIEW_IMAGE_CLASS);
		assertNotNull(IntentUtils.mBytesRefs.get(key).get());

		TelvivexBaseBk2Activity a = Robolectric.buildActivity(TelvivexBaseBk2Activity.class, i).create().get();
		// The layout is set after create. The asserts check that it lands inside content_view,
		// with iv_preview holding the stored image.
		a.setContentView(R.layout.xiu2_item_game);
		assertNotNull(((ImageView) a.findViewById(R.id.iv_preview)).getDrawable());
		assertNotNull(a.findViewById(R.id.content_view).findViewById(R.id.game_name));
		a.finish();
		assertFalse(IntentUtils.mBytesRefs.containsKey(key));
	}

	static String get(String path) {
		try (InputStream in = new URL("http://api.videoportal.example" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
