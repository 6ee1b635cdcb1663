/*
 * Sends the push SDK's broadcast carrying a JSON payload with a title, content and room id, then
 * waits for one posted notification. The title, ticker text and content intent must carry those
 * values, with the intent opening the room named in the payload.
 */
package com.telvivex.android.rest;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telvivex.android.RoomActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.StubServers;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void passThroughMessageBecomesANotificationOpeningTheRoom() {
		StubServers.start();
		// Index 1 means the stub store must hold at least two rooms after starting.
		RoomApi.Room room = RoomApi.rooms().get(1);
		Context app = RuntimeEnvironment.getApplication();
		String json = "{\"cmd\":1,\"title\":\"开播了\",\"content\":\"快来看\",\"roomId\":" + room.id + "}";
		// The payload goes in as UTF-8 bytes, along with the action code and the task and message
		// ids the receiver reads.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.telvivex").putExtra("action", 10001)
				.putExtra("payload", json.getBytes(StandardCharsets.UTF_8)).putExtra("taskid", "t1").putExtra("messageid", "m1"));

		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> nm.size() == 1);
		Notification n = nm.getNotification(0);
		assertEquals("开播了", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("快来看", n.tickerText.toString());
		// The pending intent's saved intent is what a tap on the notification would start.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(room.id, ((Room) open.getSerializableExtra("room")).getRoomid());
	}
}
