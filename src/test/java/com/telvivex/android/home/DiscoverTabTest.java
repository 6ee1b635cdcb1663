/*
 * Checks the home screen's discover tab while logged out. After tab_btn4 is clicked, each entry
 * label is clicked in turn. The intent the activity starts next must name the expected screen and,
 * when a URL part is given, carry it inside its "url" extra.
 */
package com.telvivex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.MyWebViewActivity;
import com.telvivex.android.MyWebViewVerActivity;
import com.telvivex.android.R;
import com.telvivex.android.RankActivity;
import com.telvivex.android.SmallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

	@Test
	public void rankShopEventsAppsAndGamesOpenTheirScreens() {
		Home.loggedOut();
		HomeNewActivity a = Home.start(new Intent());
		Home.click(a.findViewById(R.id.tab_btn4));
		// Each row holds a label, the expected activity class name, and a substring the url extra
		// must contain. A null third value skips the url check, as in the first two rows.
		String[][] links = { { "排行榜", RankActivity.class.getName(), null }, { "商城", SmallActivity.class.getName(), null },
				{ "活动", MyWebViewActivity.class.getName(), "https://www.portal.example/active.jsp?usersign=" },
				{ "应用推荐", MyWebViewActivity.class.getName(), "app_recom.html?clientId=" },
				{ "游戏", MyWebViewVerActivity.class.getName(), "https://game.portal.example?sign=" } };
		for (String[] link : links) {
			Home.click(Home.text(a, link[0]));
			Intent next = Home.started(a);
			assertEquals(link[1], next.getComponent().getClassName());
			assertTrue(link[2] == null || next.getStringExtra("url").contains(link[2]));
		}
	}
}
