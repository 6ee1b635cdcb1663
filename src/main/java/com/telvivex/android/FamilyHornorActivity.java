/*
 * Shows eight rank positions for one family, read from a single honour request for the familyId
 * passed in the intent. onCreate checks the id, binds the back button and the eight TextViews,
 * shows a progress dialog and sends the request. The success callback closes the dialog and writes
 * each rank into its TextView. The TextViews must be bound before the request is sent, since the
 * callback writes to them directly.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FamilyHornorActivity extends TelvivexBaseActivity {

	private FamilyHornorActivity instance;

	private LinearLayout navBar;

	private ImageButton leftBtn;

	private TextView hornorTextView1;
	private TextView hornorTextView2;
	private TextView hornorTextView3;
	private TextView hornorTextView4;
	private TextView hornorTextView5;
	private TextView hornorTextView6;
	private TextView hornorTextView7;
	private TextView hornorTextView8;

	/**
	 * Zero means no family; onCreate finishes the screen in that case.
	 */
	private int familyId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu2_activity_family_hornor);
		// The intent must carry extras, and "familyId" must be nonzero. For 0 the screen closes
		// without sending the request.
		familyId = getIntent().getExtras().getInt("familyId");
		if (familyId==0) {
			// finish() does not end onCreate, so the return is needed to skip the view setup and
			// the request.
			instance.finish();
			return;
		}
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView title = (TextView) navBar.findViewById(R.id.home_tag_title);
		title.setText("家族荣誉");
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		hornorTextView1 = (TextView) findViewById(R.id.family_hornor_text_1);
		hornorTextView2 = (TextView) findViewById(R.id.family_hornor_text_2);
		hornorTextView3 = (TextView) findViewById(R.id.family_hornor_text_3);
		hornorTextView4 = (TextView) findViewById(R.id.family_hornor_text_4);
		hornorTextView5 = (TextView) findViewById(R.id.family_hornor_text_5);
		hornorTextView6 = (TextView) findViewById(R.id.family_hornor_text_6);
		hornorTextView7 = (TextView) findViewById(R.id.family_hornor_text_7);
		hornorTextView8 = (TextView) findViewById(R.id.family_hornor_text_8);

		// The dialog stays up until onSuccess closes it; only the success callback is overridden.
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		doGetFamilyHostRoomList();
	}

	private void doGetFamilyHostRoomList() {

		Map<String, String> params = new HashMap<String, String>();
		// The id is sent as a decimal string, for example 42 becomes "42".
		params.put("familyId", String.valueOf(familyId));
		ApiClient.getInstance().doFamilyHornorAction(new ApiHandler() {

			@Override
			public void onSuccess(String response) {
				// Closed before parsing, so a malformed response still removes the dialog.
				Utility.closeProgressDialog();
				try {
					// All eight ranks are read before any TextView is written; getInt throws if a
					// key is missing or not numeric, which jumps to the catch and leaves every
					// TextView unchanged.
					JSONObject jsonInfo = new JSONObject(response).getJSONObject("info");
					int result1 = jsonInfo.getInt("familyStarHostRank");
					int result2 = jsonInfo.getInt("familyDiamondHostRank");
					int result3 = jsonInfo.getInt("familyCrownHostRank");
					int result4 = jsonInfo.getInt("familyAngelHostRank");
					int result5 = jsonInfo.getInt("familyGainRank");
					int result6 = jsonInfo.getInt("familyPopularRank");
					int result7 = jsonInfo.getInt("familyShowTimeRank");
					int result8 = jsonInfo.getInt("familyMedalRank");
					// Each rank is wrapped into the label text, for example result1 = 3 gives
					// "第3名次".
					hornorTextView1.setText("第" + result1 + "名次");
					hornorTextView2.setText("第" + result2 + "名次");
					hornorTextView3.setText("第" + result3 + "名次");
					hornorTextView4.setText("第" + result4 + "名次");
					hornorTextView5.setText("第" + result5 + "名次");
					hornorTextView6.setText("第" + result6 + "名次");
					hornorTextView7.setText("第" + result7 + "名次");
					hornorTextView8.setText("第" + result8 + "名次");
				} catch (Exception e) {

				}
			}
		}, params);
	}
}
