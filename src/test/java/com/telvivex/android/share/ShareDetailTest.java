/*
 * Drives ShareDetailActivity for a share created in ShareApi: the video player, the pager tabs,
 * likes, comments, gifts, the popup menu and the landscape danmaku view. Each test calls setUp to
 * get a new host and viewer, then open, which logs the viewer in, loads gifts, builds the activity
 * for the share and drains the main looper. page and tab reach a tab's fragment through the pager
 * adapter, and tab first selects the tab and runs 100 ms of main-looper time. Private fields are
 * read by reflection to learn when loading has finished and what the danmaku view holds.
 */
package com.telvivex.android.share;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivex.android.R;
import com.telvivex.android.ShareDetailActivity;
import com.telvivex.sdk.ShareDetailFragment3;
import com.telvivex.stubs.ShareApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ShareDetailActivity and its three tabs: the share and the host's others, comments, gifts. */
@RunWith(RobolectricTestRunner.class)
public class ShareDetailTest {

	private Store.User host, me;
	private ActivityController<ShareDetailActivity> controller;
	private ShareDetailActivity d;

	/**
	 * Must run after setUp, because it logs in me. The final idle lets the work posted during
	 * creation run before the test looks at views.
	 */
	private void open(ShareApi.Share sh) {
		Shares.loginAs(me);
		Shares.loadGifts();
		controller = Robolectric.buildActivity(ShareDetailActivity.class, Shares.detail(sh)).setup();
		d = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setUp() {
		host = Shares.newUser();
		me = Shares.newUser();
	}

	/** The fragment of tab i. */
	private Fragment page(int i) {
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		// instantiateItem returns the fragment the adapter already holds for that position, so its
		// view is the one the pager shows.
		return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
	}

	/** The view of tab i, after selecting it. */
	private View tab(int i) {
		((ViewPager) d.findViewById(R.id.pager)).setCurrentItem(i);
		// 100 ms of looper time lets the page change settle and the tab's first posted work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return page(i).getView();
	}

	/** The gifts tab has answered its first page and the empty next one that ends its paging: no load is in flight. */
	private boolean giftsLoaded() {
		Fragment tab = page(2);
		try {
			// Reads the fragment's private loadfinish and isMaxPage flags. If either field is
			// missing, the test fails with an AssertionError.
			Field done = ShareDetailFragment3.class.getDeclaredField("loadfinish");
			Field last = ShareDetailFragment3.class.getDeclaredField("isMaxPage");
			done.setAccessible(true);
			last.setAccessible(true);
			return done.getBoolean(tab) && last.getBoolean(tab);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(View tab) {
		return Shares.list(tab.findViewById(R.id.homeShareList));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void send(String comment) {
		((TextView) d.findViewById(R.id.comment_speak_text)).setText(comment);
		d.findViewById(R.id.comment_send_btn).performClick();
	}

	@Test
	public void opensPlayingAndCountedAndPlaysTheHostsOtherShares() {
		setUp();
		ShareApi.Share other = ShareApi.addShare(host, "其他作品", "");
		ShareApi.Share sh = ShareApi.addShare(host, "今天的分享", "简介文字");
		open(sh);
		// Opening must count exactly one play on the server and start the video. The works list
		// then holds both of the host's shares.
		waitFor(() -> sh.playCount == 1);
		assertTrue(((VideoView) d.findViewById(R.id.VideoView01)).isPlaying());
		View tab1 = tab(0);
		assertEquals("今天的分享", text(tab1, R.id.share_title));
		assertEquals("简介：简介文字", text(tab1, R.id.share_detail_text));
		ListView works = list(tab1);
		waitFor(() -> Shares.adapter(works).getCount() == 2);

		// Tapping host_info on the second row switches playback to the other share, which counts
		// its play and retitles tab 0.
		Shares.row(works, 1).findViewById(R.id.host_info).performClick();
		waitFor(() -> other.playCount == 1);
		assertEquals("其他作品", text(tab(0), R.id.share_title));
	}

	@Test
	public void likeCountsOnceThenIsRefused() {
		setUp();
		ShareApi.Share sh = ShareApi.addShare(host, "点赞", "");
		open(sh);
		View like = tab(0).findViewById(R.id.like_count_lay);
		like.performClick();
		// The like counts once the view turns selected. A second of looper time lets the count
		// text read 1. A second tap only shows a toast and adds no like.
		waitFor(like::isSelected);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", text(like, R.id.like_count));
		like.performClick();
		assertEquals("您已经喜欢过!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, sh.likes.size());
	}

	@Test
	public void commentsTabListsCommentsAndPostsOneButNotAnEmptyOne() {
		setUp();
		ShareApi.Share sh = ShareApi.addShare(host, "评论", "");
		ShareApi.comment(sh, host, "第一条");
		open(sh);
		ListView comments = list(tab(1));
		assertEquals(View.VISIBLE, d.findViewById(R.id.room_speak_row).getVisibility());
		waitFor(() -> Shares.adapter(comments).getCount() == 1);

		// A comment of a single space counts as empty and is refused with a toast. A real comment
		// lands at row 0, so the newest comment comes first.
		send(" ");
		assertEquals("请输入评论!", ShadowToast.getTextOfLatestToast());
		send("好看");
		waitFor(() -> Shares.adapter(comments).getCount() == 2);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("好看", text(Shares.row(comments, 0), R.id.comment_text));
		assertEquals(2, sh.comments.size());
	}

	@Test
	public void aRecreatedScreenRebuildsItsTabsForTheSameShare() {
		setUp();
		ShareApi.Share sh = ShareApi.addShare(host, "重建", "");
		ShareApi.comment(sh, host, "第一条");
		open(sh);
		tab(1);
		// recreate replaces the activity, so d is reassigned. page then finds the restored
		// fragments, which must show the same share and its one comment, and the gifts tab must
		// have a view.
		d = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView comments = list(page(1).getView());
		waitFor(() -> Shares.adapter(comments).getCount() == 1);
		assertEquals("重建", text(page(0).getView(), R.id.share_title));
		assertTrue(page(2).getView() != null);
	}

	@Test
	public void postingWhileTheServerIsDownFailsAndCanBeSentAgain() {
		setUp();
		ShareApi.Share sh = ShareApi.addShare(host, "断线", "");
		open(sh);
		tab(1);
		// While ShareApi.down is set, the post fails with the error toast. The next send still
		// works, and only the second comment is stored.
		ShareApi.down = true;
		send("第一次");
		waitFor(() -> "出现异常!".equals(ShadowToast.getTextOfLatestToast()));
		ShareApi.down = false;
		send("第二次");
		waitFor(() -> sh.comments.size() == 1);
		assertEquals("第二次", sh.comments.get(0).text);
	}

	@Test
	public void giftsTabListsGiftsAndSendingMovesTheBalanceOrIsRefused() {
		setUp();
		ShareApi.Share sh = ShareApi.addShare(host, "送礼", "");
		// With 15 points, the first gift leaves 5 and gives the host 10. The second is refused,
		// leaving 5 and still one gift on the share.
		StubServers.store().giveBalance(me.id, 15);
		open(sh);
		ListView gifts = list(tab(2));
		assertEquals(View.VISIBLE, d.findViewById(R.id.share_gift_send_lay).getVisibility());
		// Sending waits until the gifts tab has finished paging, so the count of 1 that follows is
		// the sent gift and not a late page.
		waitFor(this::giftsLoaded);

		d.findViewById(R.id.gift_send_btn).performClick();
		waitFor(() -> Shares.adapter(gifts).getCount() == 1);
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, me.balance);
		assertEquals(10, host.balance);
		assertEquals("5点券", text(d.getWindow().getDecorView(), R.id.myAccount));
		assertEquals("爱心，共1颗", text(Shares.row(gifts, 0), R.id.comment_text));

		d.findViewById(R.id.gift_send_btn).performClick();
		waitFor(() -> "余额不足!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, me.balance);
		assertEquals(1, sh.gifts.size());
	}

	@Test
	public void menuFollowsTheHostAndShares() {
		setUp();
		open(ShareApi.addShare(host, "关注", ""));
		d.findViewById(R.id.pop_info_btn).performClick();
		// The menu is the latest PopupWindow Robolectric recorded, and both buttons are clicked on
		// that same popup.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.group_info_btn_lay).performClick();
		waitFor(() -> me.follows.contains(host.id) && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("新增关注成功!", ShadowToast.getTextOfLatestToast());

		menu.getContentView().findViewById(R.id.jubao_btn_lay).performClick();
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullScreenShowsDanmakuAndOwnCommentsAsDanmaku() throws Exception {
		setUp();
		ShareApi.Share sh = ShareApi.addShare(host, "弹幕", "");
		open(sh);
		// The activity's private timer is read before rotation. The wait below ends once the field
		// holds a different object.
		Field timer = ShareDetailActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Object before = timer.get(d);
		Configuration land = new Configuration(d.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange to landscape must make sv_danmaku visible.
		controller.configurationChange(land);
		DanmakuView danmaku = (DanmakuView) d.findViewById(R.id.sv_danmaku);
		assertEquals(View.VISIBLE, danmaku.getVisibility());
		// the comments fetched for the danmaku replay (none yet) have arrived
		waitFor(() -> timer(timer) != before);

		send("弹幕评论");
		waitFor(() -> !items(danmaku).isEmpty());
		List<BaseDanmaku> shown = items(danmaku);
		// The viewer's own comment is the last item in the danmaku list, with text color 0xff7e00.
		assertEquals("弹幕评论", shown.get(shown.size() - 1).text);
		assertEquals(0xff7e00, shown.get(shown.size() - 1).textColor);
	}

	/**
	 * Wraps the reflective read so a lambda can call it, since a lambda cannot throw the checked
	 * IllegalAccessException.
	 */
	private Object timer(Field f) {
		try {
			return f.get(d);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<BaseDanmaku> items(DanmakuView v) {
		try {
			Field f = DanmakuView.class.getDeclaredField("danmakus");
			f.setAccessible(true);
			Object danmakus = f.get(v);
			Field items = danmakus.getClass().getDeclaredField("items");
			items.setAccessible(true);
			return (List<BaseDanmaku>) items.get(danmakus);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
