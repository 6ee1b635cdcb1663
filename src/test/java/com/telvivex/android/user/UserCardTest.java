/*
 * Opens the user card screen, UserDetailActivity, with a card fetched the way the app fetches it
 * through UserPages.card. The tests cover following a host, uploading and viewing album photos,
 * and setting and renewing owned cars. Each test logs in first, because card() reads the logged-in
 * user's id, and then builds the activity with the card in the "userDetail" extra. Results are
 * read back from the store, from the app's own album call, or from the Intents the screen starts.
 */
package com.telvivex.android.user;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.telvivex.android.R;
import com.telvivex.android.UserDetailActivity;
import com.telvivex.sdk.AlbumActivity;
import com.telvivex.sdk.AlbumGridActivity;
import com.telvivex.sdk.UserEditActivity;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.UserPagesApi;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCardTest {

	/**
	 * Extra key that carries the image URL array. The card uses it when it opens AlbumActivity,
	 * and the test uses it when it builds AlbumGridActivity.
	 */
	static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";

	/**
	 * Each call builds a new activity from a card snapshot, so a change made on the server shows
	 * only after the card is fetched again.
	 */
	static UserDetailActivity open(User card) {
		return Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("userDetail", card)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the next started Intent from the activity's queue, so a second call returns the
	 * Intent started after it.
	 */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void followThenUnfollowAHostFromItsCard() {
		RoomApi.Room room = UserPages.newHost();
		Store.User fan = UserPages.newUser();
		UserPages.loginAs(fan);
		UserDetailActivity a = open(UserPages.card(room.mngerid));
		// A new host has no fans yet, and the edit button stays hidden because the viewer is not
		// the card's owner.
		assertEquals("粉丝(0)", text(a, R.id.fans_text));
		assertEquals(View.GONE, a.findViewById(R.id.edit_btn).getVisibility());

		// The label changes only after the server answers, so waiting on it keeps the second click
		// from running before the first is done.
		a.findViewById(R.id.attention_btn).performClick();
		waitFor(() -> "取消关注".equals(text(a, R.id.attention_btn)));
		assertTrue(fan.follows.contains(room.mngerid));
		a.findViewById(R.id.attention_btn).performClick();
		waitFor(() -> "+加关注".equals(text(a, R.id.attention_btn)));
		assertTrue(fan.follows.isEmpty());
	}

	@Test
	public void hostUploadsAnAlbumPhotoAndViewsIt() throws Exception {
		Store.User host = UserPages.store().user(UserPages.newHost().mngerid);
		UserPages.loginAs(host);
		UserDetailActivity a = open(UserPages.card(host.id));
		assertEquals("相册(数量0)", text(a, R.id.user_album_pic_count));

		a.findViewById(R.id.user_album_upload).performClick();
		// The upload click starts a content picker for a result. The test answers that request
		// itself with a registered content Uri whose stream holds five bytes.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		byte[] photo = { 1, 2, 3, 4, 5 };
		Uri uri = Uri.parse("content://media/external/images/1");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The card's profile list becomes non-null once the upload is stored. The album is then
		// read through the app's own call, and the bytes at its first URL must equal the upload.
		waitFor(() -> UserPages.card(host.id).getProfileList() != null);
		String[] urls = album(host.id);
		try (InputStream in = new URL(urls[0]).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}

		// The first activity still holds the old card, so a fresh card and a new screen are needed
		// to see the count of one.
		UserDetailActivity again = open(UserPages.card(host.id));
		assertEquals("相册(数量1)", text(again, R.id.user_album_pic_count));
		((AdapterView<?>) again.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		Intent big = shadowOf(again).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), big.getComponent().getClassName());
		assertArrayEquals(urls, big.getStringArrayExtra(IMAGES));

		AlbumGridActivity grid = Robolectric.buildActivity(AlbumGridActivity.class, new Intent().putExtra(IMAGES, urls))
				.setup().get();
		((GridView) grid.findViewById(R.id.albumGridView)).performItemClick(null, 0, 0);
		assertEquals(AlbumActivity.class.getName(), started(grid));

		// On the owner's own card the edit button is shown, and clicking it starts
		// UserEditActivity.
		again.findViewById(R.id.edit_btn).performClick();
		assertEquals(UserEditActivity.class.getName(), started(again));
	}

	@Test
	public void setAndRenewMyCarsOnMyCard() {
		Store.User me = UserPages.newUser();
		// 60000 is credited and 10000 is left after one renewal, so renewing car 2 costs 50000.
		UserPages.store().giveBalance(me.id, 60000);
		UserPagesApi.OwnedCar inDate = ShopTest.own(me, 1, 10), expired = ShopTest.own(me, 2, -3);
		UserPages.loginAs(me);
		UserDetailActivity a = open(UserPages.card(me.id));
		GridView grid = (GridView) a.findViewById(R.id.carGridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("共 2 辆", text(a, R.id.car_no));

		// Position 0 is car 1, which is in date, and position 1 is car 2, which has expired;
		// clicking the first sets it in use with no dialog.
		ShopTest.car(grid, 0).performClick();
		waitFor(() -> inDate.inUse && "设置成功!".equals(ShadowToast.getTextOfLatestToast()));
		ShopTest.car(grid, 1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The balance label changes only once the renewal is answered, so the toast is checked
		// after this wait.
		waitFor(() -> "点券：10000".equals(text(a, R.id.user_acount_num)));
		assertEquals("维护成功!", ShadowToast.getTextOfLatestToast());
		// The expired car's end now lies in the future; its exact new value is not checked.
		assertTrue(expired.endTime > System.currentTimeMillis());
	}

	/** The album as the app reads it (/user/album). */
	static String[] album(int userId) {
		// The one-element array lets the anonymous handler pass its result out; null means no
		// answer has arrived yet.
		final List<?>[] urls = new List<?>[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));
		ApiClient.getInstance().getUserAlbum(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				urls[0] = ApiData.getInstance().doGetUserAlbumAction(response);
			}
		}, params);
		waitFor(() -> urls[0] != null);
		// Copies the parsed list into a String array; any element that is not a String makes
		// toArray throw ArrayStoreException.
		return urls[0].toArray(new String[0]);
	}
}
