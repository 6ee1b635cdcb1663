/*
 * Exercises the car shop, the VIP shop and the owned-cars screen for a store user whose balance
 * and cars the test sets up directly. The helper own() adds an OwnedCar that expires relative to
 * now. row() and car() render grid cells through the adapter. confirm() presses the positive
 * button of the latest dialog, which the buy and renewal clicks here raise before anything is
 * charged. Each test then waits for the app's toast and checks whether the store's user record
 * changed.
 */
package com.telvivex.android.user;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telvivex.android.R;
import com.telvivex.android.SmallActivity;
import com.telvivex.android.UserCarActivity;
import com.telvivex.android.VipActivity;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.UserPagesApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/** A car of the catalog the user owns until the given number of days from now (negative: expired). */
	static UserPagesApi.OwnedCar own(Store.User u, int carId, int days) {
		UserPagesApi.OwnedCar car = new UserPagesApi.OwnedCar();
		car.carId = carId;
		car.endTime = System.currentTimeMillis() + days * 24L * 60 * 60 * 1000;
		UserPagesApi.cars(u.id).add(car);
		return car;
	}

	/** Row position of a grid, as the grid draws it. */
	static View row(GridView grid, int position) {
		// A null convertView makes the adapter inflate a fresh row on each call, so two calls
		// return different View objects.
		return grid.getAdapter().getView(position, null, grid);
	}

	static View car(GridView grid, int position) {
		return row(grid, position).findViewById(R.id.car_view);
	}

	/**
	 * Call this only after a click that has opened a dialog, because it acts on whatever dialog
	 * was shown last.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void buyingACarNeedsEnoughBalance() {
		Store.User me = UserPages.newUser();
		UserPages.loginAs(me);
		SmallActivity a = Robolectric.buildActivity(SmallActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.smallGridView);
		// The catalog loads asynchronously, so both entries must be present before row 0 is used.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("宝马", ((TextView) row(grid, 0).findViewById(R.id.car_name)).getText().toString());

		// This first attempt comes before any balance is credited; it must be refused and must
		// record no car.
		row(grid, 0).findViewById(R.id.buy_btn).performClick();
		confirm();
		waitFor(() -> "余额不足,请先充值!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(UserPagesApi.cars(me.id).isEmpty());

		// After 15000 is credited, the same purchase succeeds and leaves 5000, so row 0 (car id 1)
		// costs 10000.
		UserPages.store().giveBalance(me.id, 15000);
		row(grid, 0).findViewById(R.id.buy_btn).performClick();
		confirm();
		waitFor(() -> "购买成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5000, me.balance);
		assertEquals(1, UserPagesApi.cars(me.id).get(0).carId);
	}

	@Test
	public void buyingVipRaisesTheGrade() {
		Store.User me = UserPages.newUser();
		// With 3000 credited and a balance of 0 expected afterwards, row 0 must cost exactly 3000.
		UserPages.store().giveBalance(me.id, 3000);
		UserPages.loginAs(me);
		VipActivity a = Robolectric.buildActivity(VipActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.smallGridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("VIP", ((TextView) row(grid, 0).findViewById(R.id.car_name)).getText().toString());

		row(grid, 0).findViewById(R.id.buy_btn).performClick();
		confirm();
		waitFor(() -> "购买成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, me.balance);
		assertEquals(1, me.grade);
		// Only bit 0x100 of flag is checked; the other bits may hold anything.
		assertTrue((me.flag & 0x100) != 0);
	}

	@Test
	public void myCarsScreenSetsACarAndRefusesARenewalWithoutBalance() {
		Store.User me = UserPages.newUser();
		// Car 1 expired three days ago and car 2 has ten days left. The expired car's endTime is
		// saved so the test can show that a refused renewal leaves it unchanged.
		UserPagesApi.OwnedCar expired = own(me, 1, -3), inDate = own(me, 2, 10);
		long end = expired.endTime;
		UserPages.loginAs(me);
		UserCarActivity a = Robolectric.buildActivity(UserCarActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.carGridView);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Row 0 is the expired car and shows the expired label instead of a remaining time.
		assertEquals("已过期", ((TextView) row(grid, 0).findViewById(R.id.car_time)).getText().toString());

		// Clicking the in-date car sets it in use with no dialog. Clicking the expired car asks
		// for a renewal, which fails once confirmed because the balance is empty.
		car(grid, 1).performClick();
		waitFor(() -> inDate.inUse && "设置成功!".equals(ShadowToast.getTextOfLatestToast()));
		car(grid, 0).performClick();
		confirm();
		waitFor(() -> "余额不足,请先充值!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(end, expired.endTime);
		assertFalse(expired.inUse);
	}
}
