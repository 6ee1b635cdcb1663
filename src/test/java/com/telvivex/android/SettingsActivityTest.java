/*
 * Walks SettingsActivity through four of its rows by their flat positions in the expandable list.
 * It toggles Wi-Fi only and reads the saved flag, checks for updates and waits for the up-to-date
 * toast, and sends feedback. It then opens About and checks the page and the asset it loads. The
 * helper next checks the class of each screen the settings start and then builds that screen from
 * the intent.
 */
package com.telvivex.android;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.util.Utility;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void wifiSwitchUpdateCheckFeedbackAndAbout() throws Exception {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(R.id.settings_list_lay)).getRefreshableView();
		// flat positions: 0 group, 1 wifi only, 2 group, 3 feedback, 4 about, 5 version
		int wifi = AppInfoKeeper.getAppWifiVedio(a);
		// Tapping the Wi-Fi row writes a new value to AppInfoKeeper, so it must differ from the
		// value read before.
		list.performItemClick(null, 1, 0);
		assertNotEquals(wifi, AppInfoKeeper.getAppWifiVedio(a));

		list.performItemClick(null, 5, 0);
		// The expected toast ends with the app's current version name, which is read at run time.
		waitFor(() -> ("当前为最新版本" + Utility.getVerName(a)).equals(ShadowToast.getTextOfLatestToast()));

		list.performItemClick(null, 3, 0);
		// The feedback screen is built from the intent the settings screen started.
		FeedBackActivity feedback = next(a, FeedBackActivity.class);
		Accounts.type(feedback, R.id.content_text, "很好");
		feedback.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("感谢您的宝贵意见!", ShadowToast.getTextOfLatestToast());
		// After a send, the toast shows and the text box is cleared.
		assertEquals("", ((TextView) feedback.findViewById(R.id.content_text)).getText().toString());

		list.performItemClick(null, 4, 0);
		AboutUsActivity about = next(a, AboutUsActivity.class);
		// The About screen shows a bundled asset in its WebView, not a remote page.
		String url = shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals("file:///android_asset/about.html", url);
		// The "\\A" delimiter makes Scanner return the whole asset as one token.
		String page = new Scanner(about.getAssets().open("about.html"), "UTF-8").useDelimiter("\\A").next();
		assertEquals(true, page.contains("关于本软件"));
	}

	/**
	 * Takes the next intent the activity started, checks that it targets type, and builds and sets
	 * up that activity from the same intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
