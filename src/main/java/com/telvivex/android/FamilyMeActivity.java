/*
 * Lists the families of the current user and opens FamilyDetailActivity for a tapped row. onCreate
 * binds the navigation bar, list and loading overlay, then requests the list with the id from
 * Utility.user. The success callback hides the overlay and replaces familyInfos with the parsed
 * list. The same field feeds both the adapter and the item click handler, so a tap reads the
 * element at the tapped position from the most recently parsed list.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.adapter.FamilyMeListAdapter;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.dal.FamilyInfo;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyMeActivity extends TelvivexBaseActivity {

	private FamilyMeActivity instance;

	private LinearLayout navBar;

	private ImageButton leftBtn;

	private ListView familyMeListView;

	private FamilyMeListAdapter adapter;

	private RelativeLayout loadingView;

	/**
	 * Starts as an empty list so it is non-null before the response arrives; onSuccess replaces
	 * it.
	 */
	private List<FamilyInfo> familyInfos = new ArrayList<FamilyInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu2_activity_family_me);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView title = (TextView) navBar.findViewById(R.id.home_tag_title);
		title.setText(R.string.family_me);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingView = (RelativeLayout) findViewById(R.id.loading_view);
		familyMeListView = (ListView) findViewById(R.id.familyMeList);
		adapter = new FamilyMeListAdapter(instance);
		familyMeListView.setAdapter(adapter);

		Map<String, String> params = new HashMap<String, String>();
		// Utility.user must already be set; its user id is sent as a decimal string.
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getFamilyMeList(new ApiHandler() {

			@Override
			public void onSuccess(String response) {
				// The loading overlay is hidden only on success; no failure callback is
				// overridden.
				loadingView.setVisibility(View.GONE);
				// Stored in the field before being passed to the adapter, so the click handler
				// reads from the same list the rows show.
				familyInfos = ApiData.getInstance().doParseFamilyMeList(response);
				adapter.setFamilyInfoList(familyInfos);
				adapter.notifyDataSetChanged();
			}
		}, params);

		familyMeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(instance, FamilyDetailActivity.class);
				intent.putExtra("FamilyInfo", familyInfos.get(pos));
				IntentUtils.startPreviewActivity(instance, intent);
			}
		});
	}

}
