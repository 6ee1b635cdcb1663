/*
 * Robolectric tests: one checks that MainActivity starts WelcomeActivity and finishes itself; the
 * other starts the stub servers, constructs Statistics, waits for the stub to record a report,
 * decodes it with Security.decode and checks that appid, saleid and channelid equal the three
 * constructor strings.
 */
package com.ad16888.stat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ad16888.net.Security;
import com.telvivex.TestSupport;
import com.telvivex.stubs.StubServers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void trampolineStartsTheAppmainOfItsManifest() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.telvivex.android.WelcomeActivity", next.getComponent().getClassName());
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void statisticsPostsTheEncodedDeviceReport() throws Exception {
		StubServers.start();
		// Clearing the slot keeps a report left by an earlier test from satisfying the wait.
		StubServers.store().lastStatsReport = null;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Statistics(activity, "telvivex", "7", "9");
		// waitFor idles the main looper until the report arrives, failing after 10 seconds.
		TestSupport.waitFor(() -> StubServers.store().lastStatsReport != null);
		JSONObject report = new JSONObject(Security.decode(StubServers.store().lastStatsReport));
		assertEquals("telvivex", report.getString("appid"));
		assertEquals("7", report.getString("saleid"));
		assertEquals("9", report.getString("channelid"));
	}
}
