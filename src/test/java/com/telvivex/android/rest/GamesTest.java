/*
 * Checks how game links become screens for a logged-in user. The game list loads two games, and
 * tapping the first opens the game web view with the user's token as the sign in its URL. The
 * Alipay web page turns a game link into a game screen, an unknown game id into the game list, and
 * a room link into the room screen.
 */
package com.telvivex.android.rest;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.GameListActivity;
import com.telvivex.android.MyWebViewAliActivity;
import com.telvivex.android.MyWebViewGameActivity;
import com.telvivex.android.MyWebViewVerActivity;
import com.telvivex.android.R;
import com.telvivex.android.RoomActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	@Test
	public void gameListOpensTheLandscapeGameWithTheUsersSign() {
		Store.User u = Rest.login();
		GameListActivity a = Robolectric.buildActivity(GameListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gameList);
		// The list loads asynchronously; the stub serves two games.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("横屏", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.game_orientation)).getText());

		// Position 0 is the first game, as this list has no header rows.
		list.performItemClick(null, 0, 0);
		Intent game = Rest.started(a);
		assertEquals(MyWebViewGameActivity.class.getName(), game.getComponent().getClassName());
		// The sign parameter must be the store user's token, which login placed in the app's user.
		String url = "http://game.portal.example/play/1?sign=" + u.token;
		assertEquals(url, game.getStringExtra("url"));
		MyWebViewGameActivity page = Robolectric.buildActivity(MyWebViewGameActivity.class, game).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void alipayPageTurnsGameAndRoomLinksIntoScreens() {
		Store.User u = Rest.login();
		MyWebViewAliActivity a = Robolectric.buildActivity(MyWebViewAliActivity.class,
				new Intent().putExtra("url", "http://newpay.example/ali.jsp")).setup().get();
		WebView web = (WebView) a.findViewById(R.id.web_view);

		// The web view client is called directly, as a link tapped in the page would reach it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js:game:gameId=2");
		Intent game = Rest.started(a);
		assertEquals(MyWebViewVerActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://game.portal.example/play/2?sign=" + u.token, game.getStringExtra("url"));

		// A game id the server does not offer falls back to the game list screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js:game:gameId=99");
		// Rest.started consumes each intent, so each link is matched with the start it caused.
		assertEquals(GameListActivity.class.getName(), Rest.started(a).getComponent().getClassName());

		RoomApi.Room room = RoomApi.rooms().get(0);
		// A room address is handled by the app instead of loaded in the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.livestream.example/room/" + room.id);
		Intent open = Rest.started(a);
		assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(room.id, ((Room) open.getSerializableExtra("room")).getRoomid());
	}
}
