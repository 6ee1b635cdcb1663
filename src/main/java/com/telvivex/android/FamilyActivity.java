/*
 * Shows a grid of families and a bottom popup menu that opens the user's own families or the
 * family ranking. onCreate builds the navigation bar, wires the popup through initPopView,
 * attaches a FamilyGridViewAdapter and requests the family list only while Utility.familyInfoMap
 * is empty. The request callback fills that static map keyed by family id and hands the same
 * parsed list to the adapter. Grid taps read from the adapter's list and pass the chosen
 * FamilyInfo to FamilyDetailActivity. A cover view is shown while the popup is open and hidden by
 * the popup's dismiss listener.
 */
package com.telvivex.android;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.adapter.FamilyGridViewAdapter;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.dal.FamilyInfo;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyActivity extends TelvivexBaseActivity {

	/**
	 * Holds this activity so the anonymous listeners and callbacks can use it as a Context; it is
	 * set first thing in onCreate.
	 */
	private FamilyActivity instance;

	private LinearLayout navBar;

	private ImageButton leftBtn;

	private ImageButton rightBtn;

	private PopupWindow popWindow;

	private RelativeLayout popView;

	private GridView familyGridView;

	private FamilyGridViewAdapter familyGridViewAdapter;

	/**
	 * Made visible when the popup opens and hidden again on dismiss; activityView is the view
	 * passed to showAtLocation.
	 */
	private View coverView;
	private View activityView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu2_activity_family);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView title = (TextView) navBar.findViewById(R.id.home_tag_title);
		title.setText(R.string.family);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only fetched here; its click handler is set inside initPopView, which must run after
		// this assignment or rightBtn would still be null there.
		rightBtn = (ImageButton) navBar.findViewById(R.id.nav_right_btn);

		initPopView();

		familyGridView = (GridView) findViewById(R.id.familyGridView);
		// The adapter starts without a list and only receives one when the request below succeeds.
		familyGridViewAdapter = new FamilyGridViewAdapter(instance);
		familyGridView.setAdapter(familyGridViewAdapter);
		familyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (familyGridViewAdapter.getFamilyList() != null && familyGridViewAdapter.getFamilyList().size() > pos) {// 防止越界
					FamilyInfo info = familyGridViewAdapter.getFamilyList().get(pos);
					Intent intent = new Intent(instance, FamilyDetailActivity.class);
					intent.putExtra("FamilyInfo", info);
					IntentUtils.startPreviewActivity(instance, intent);
				}
			}
		});

		// Utility.familyInfoMap is static, so once an earlier fetch has filled it this screen
		// skips the request; the check is on the map, not on the adapter.
		if (Utility.familyInfoMap.size() == 0)
			doGetFamilyinfoList();
	}

	/**
	 * Sends an empty parameter map and parses the response into FamilyInfo objects; only the
	 * success callback is overridden.
	 */
	private void doGetFamilyinfoList() {
		Map<String, String> params = new HashMap<String, String>();
		ApiClient.getInstance().getFamilyInfoList(new ApiHandler() {

			@Override
			public void onSuccess(String response) {
				List<FamilyInfo> familyInfoList = ApiData.getInstance().doParseFamilyInfoList(response);
				// A null or empty parse result leaves both the shared map and the adapter
				// untouched.
				if (familyInfoList == null || familyInfoList.size() <= 0) {
					return;
				}
				// Keys are family ids, so a duplicate id in the response keeps only the last entry
				// in the map, while the adapter still receives the full list.
				for (FamilyInfo bo : familyInfoList) {
					Utility.familyInfoMap.put(bo.getFamilyId(), bo);
				}
				// notifyDataSetChanged is needed after setFamilyList so the GridView redraws with
				// the new items.
				familyGridViewAdapter.setFamilyList(familyInfoList);
				familyGridViewAdapter.notifyDataSetChanged();
			}
		}, params);
	}

	private void initPopView() {
		coverView = (View) findViewById(R.id.cover_view);
		activityView = (View) findViewById(R.id.activity_view);
		popView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu_pop_family_rankme, null);
		LinearLayout item1 = (LinearLayout) popView.findViewById(R.id.family_me_lay);
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, FamilyMeActivity.class);
				IntentUtils.startPreviewActivity(instance, intent);
			}
		});
		LinearLayout item2 = (LinearLayout) popView.findViewById(R.id.family_rank_lay);
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, FamilyRankActivity.class);
				IntentUtils.startPreviewActivity(instance, intent);
			}
		});
		// The constructor's focusable=false is overridden by setFocusable(true) below; with the
		// background drawable and outside-touchable flag, a touch outside the popup or the back
		// key dismisses it.
		popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal path ends here, so the cover is hidden in one place.
				coverView.setVisibility(View.GONE);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);
				coverView.setVisibility(View.VISIBLE);
			}
		});
	}
}
