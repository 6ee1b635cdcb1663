/*
 * Drives CommentActivity under Robolectric against the stub servers: each test puts users and a
 * share in the stub store, logs a viewer in, fills the gift table and opens the activity with the
 * share fetched as the app's lists fetch it. The first test checks what the page shows, then that
 * a like reaches the store and that a gift moves the viewer's whole balance to the host and
 * updates the shown account. The second checks that comments load twenty a page and that posting
 * one brings the list back to its first page. Checks on loaded data go through waitFor, since
 * those loads end only after setup has returned.
 */
package com.telvivex.android.share;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.CommentActivity;
import com.telvivex.android.R;
import com.telvivex.stubs.ShareApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** CommentActivity, the comments page of a share, as the older home's comment button opens it. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/**
	 * Set by open; each test calls open once before reading these.
	 */
	private CommentActivity a;
	private ListView list;

	/**
	 * Shares.detail sends the current user's id with its request, so the login has to come before
	 * it.
	 */
	private void open(ShareApi.Share sh, Store.User me) {
		Shares.loginAs(me);
		Shares.loadGifts();
		a = Robolectric.buildActivity(CommentActivity.class, Shares.detail(sh)).setup().get();
		// Shares.list unwraps a pull-to-refresh wrapper to its inner ListView and takes a plain
		// ListView as it is.
		list = Shares.list(a.findViewById(R.id.followList));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheShareAndItsCommentsLikesAndSendsAGift() {
		Store.User host = Shares.newUser(), me = Shares.newUser();
		ShareApi.Share sh = ShareApi.addShare(host, "评论页", "评论页内容");
		ShareApi.comment(sh, host, "主播说");
		StubServers.store().giveBalance(me.id, 10);
		open(sh, me);
		// Shares.adapter unwraps the header adapter, so this count is comments only; 1 means the
		// host's single comment has loaded.
		waitFor(() -> Shares.adapter(list).getCount() == 1);
		assertEquals("评论页", text(a.findViewById(R.id.nav_bar), R.id.home_tag_title));
		assertEquals("评论页内容", text(a.getWindow().getDecorView(), R.id.share_title));
		assertEquals("主播说", text(Shares.row(list, 0), R.id.comment_text));

		View like = a.findViewById(R.id.like_count_lay);
		like.performClick();
		waitFor(like::isSelected);
		// Runs the main looper's posted work for a second so the like count text is updated before
		// it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", text(like, R.id.like_count));
		// The store keeps likes as a set of user ids, so one like by me leaves exactly {me.id}.
		assertEquals(Set.of(me.id), sh.likes);

		a.findViewById(R.id.gift_lay).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.gallery_lay).getVisibility());
		a.findViewById(R.id.gift_send_btn).performClick();
		waitFor(() -> sh.gifts.size() == 1);
		// Me started with 10 and the host gains 10, so the gift sent with the panel's default
		// choice cost all of it and went wholly to the host.
		assertEquals(0, me.balance);
		assertEquals(10, host.balance);
		waitFor(() -> "0点券".equals(text(a.getWindow().getDecorView(), R.id.myAccount)));
	}

	@Test
	public void commentsComeTwentyAPageAndPostingReloadsTheFirstPage() {
		Store.User host = Shares.newUser(), me = Shares.newUser();
		ShareApi.Share sh = ShareApi.addShare(host, "分页", "");
		// 22 comments: the first page holds 20, and scrolling to the end fetches the other 2, with
		// the oldest, c0, last at row 21.
		for (int i = 0; i < 22; i++) {
			ShareApi.comment(sh, host, "c" + i);
		}
		open(sh, me);
		waitFor(() -> Shares.adapter(list).getCount() == 20);
		Shares.scrollToEnd(list);
		waitFor(() -> Shares.adapter(list).getCount() == 22);
		assertEquals("c0", text(Shares.row(list, 21), R.id.comment_text));

		((TextView) a.findViewById(R.id.comment_speak_text)).setText("新评论");
		a.findViewById(R.id.comment_send_btn).performClick();
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The count falls from 22 back to 20, so after posting the list was reloaded from page one
		// rather than appended to.
		waitFor(() -> Shares.adapter(list).getCount() == 20);
		assertEquals("新评论", text(Shares.row(list, 0), R.id.comment_text));
	}
}
