package com.telvivex.android.share;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.R;
import com.telvivex.android.ShareDetailActivity;
import com.telvivex.android.UserShareActivity;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.stubs.ShareApi;
import com.telvivex.stubs.Store;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

/** UserShareActivity, a host's works. */
@RunWith(RobolectricTestRunner.class)
public class UserShareActivityTest {

	/**
	 * The pull the frame reports to its handler (ultra-ptr's header scroller reposts itself until its time is up,
	 * which Robolectric's paused clock never lets happen, so the drag itself is not played).
	 */
	private static void pulled(PtrFrameLayout frame) throws Exception {
		// mPtrHandler is a private field of the library; a rename there fails the test.
		Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
		f.setAccessible(true);
		((PtrHandler) f.get(frame)).onRefreshBegin(frame);
	}

	@Test
	public void listsTheHostsWorksRefreshesOnPullAndOpensOne() throws Exception {
		Store.User host = Shares.newUser();
		ShareApi.Share first = ShareApi.addShare(host, "作品一", "");
		ShareApi.addShare(Shares.newUser(), "别人的", "");
		Shares.loginAs(Shares.newUser());
		UserShareActivity a = Robolectric.buildActivity(UserShareActivity.class,
				new Intent().putExtra("userId", host.id)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.userShareList);
		waitFor(() -> Shares.adapter(list).getCount() == 1);
		assertEquals("作品一", ((TextView) Shares.row(list, 0).findViewById(R.id.id_text)).getText().toString());
		// the screen asks for page 2 by itself (the first page fills less than the list): let that load end first
		waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "isMaxPage"));

		// Added after the first load, so only a refresh can bring it into the list.
		ShareApi.addShare(host, "作品二", "");
		pulled((PtrFrameLayout) a.findViewById(R.id.rotate_header_list_view_frame));
		waitFor(() -> Shares.adapter(list).getCount() == 2);

		// Works run newest first, so row 1 is the first share.
		Shares.row(list, 1).findViewById(R.id.host_info).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(first.id, ((ShareBo) started.getSerializableExtra("shareBo")).getId());
	}
}
