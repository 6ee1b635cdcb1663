/*
 * Checks ShareSearchActivity under Robolectric: typing into its search box lists the shares whose
 * titles contain the typed text, and tapping a result starts ShareDetailActivity with that share.
 * Of the three shares added, two contain the text and the newer, match, is expected first.
 */
package com.telvivex.android.share;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.R;
import com.telvivex.android.ShareDetailActivity;
import com.telvivex.android.ShareSearchActivity;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.stubs.ShareApi;
import com.telvivex.stubs.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareSearchTest {

	@Test
	public void typingSearchesSharesAndTapOpensTheDetail() {
		Store.User host = Shares.newUser();
		ShareApi.addShare(host, "海边日落", "");
		ShareApi.Share match = ShareApi.addShare(host, "海边日出", "");
		ShareApi.addShare(host, "山顶", "");
		Shares.loginAs(Shares.newUser());
		ShareSearchActivity a = Robolectric.buildActivity(ShareSearchActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.roomList);

		((TextView) a.findViewById(R.id.search_editText)).setText("海边");
		// Exactly two rows, so the third share and any shares left by other tests do not match;
		// this list's adapter is read directly, with no header wrapping.
		waitFor(() -> list.getAdapter().getCount() == 2);
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.host_name);
		assertEquals("海边日出", title.getText().toString());

		// A null view is passed, so the click handler is expected to need only the position.
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(match.id, ((ShareBo) started.getSerializableExtra("shareBo")).getId());
	}
}
