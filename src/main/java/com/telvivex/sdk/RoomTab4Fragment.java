/*
 * Builds the room's "more" panel of shortcuts once and reuses it when the fragment's view is
 * created again. Each entry calls a method on the activity as MoreTabClick. When the isXiuchang
 * argument is false, the host and fans entries are hidden and the rank entry gets a different
 * image and label. The box count is first read from the activity, and later updates come through a
 * RoomMoreTabHandler registered with RoomBaseActivity.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.handler.RoomMoreTabHandler;
import com.telvivex.sdk.room.MoreTabClick;
import com.telvivex.sdk.util.Utility;

public class RoomTab4Fragment extends Fragment {
	private LinearLayout mainLayout;
	private MoreTabClick callBack;
	private TextView boxCnttext;
	private Boolean isXiuchang;

	public static RoomTab4Fragment newInstance(Boolean isXiu) {
		RoomTab4Fragment fragment = new RoomTab4Fragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isXiuchang", isXiu);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the kept layout is removed from its old container
		// before it is returned.
		if (null != mainLayout) {
			ViewGroup parent = (ViewGroup) mainLayout.getParent();
			if (parent != null)
				parent.removeView(mainLayout);
		} else {
			this.isXiuchang = getArguments().getBoolean("isXiuchang");
			mainLayout = (LinearLayout) inflater.inflate(R.layout.xiu2_fragment_room_tab4, container, false);

			// A failed cast is swallowed here and leaves callBack null, but the box count read
			// below and every click handler use callBack.
			try {
				this.callBack = (MoreTabClick) this.getActivity();
			} catch (Exception e) {
			}

			LinearLayout moreHostBtn = (LinearLayout) mainLayout.findViewById(R.id.more_host_item);
			LinearLayout moreFansBtn = (LinearLayout) mainLayout.findViewById(R.id.more_fans_rank);
			LinearLayout moreUserCard = (LinearLayout) mainLayout.findViewById(R.id.more_user_card);
			LinearLayout moreShopBtn = (LinearLayout) mainLayout.findViewById(R.id.more_shop);
			LinearLayout morePayBtn = (LinearLayout) mainLayout.findViewById(R.id.more_pay);
			LinearLayout moreRankBtn = (LinearLayout) mainLayout.findViewById(R.id.more_rank);

			moreUserCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A user who is not logged in gets the login alert; otherwise a progress
					// dialog is shown before the activity opens the user's own detail page.
					if (!Utility.IS_LOGIN) {
						callBack.showLoginAlert();
					} else {
						Utility.showProgressDialog(getActivity(), "请稍候", "加载中...");
						callBack.doGoUserDetail(String.valueOf(Utility.user.getUserid()));
					}
				}
			});

			ImageView imgRank = (ImageView) mainLayout.findViewById(R.id.more_rank_img);
			TextView imgRankText = (TextView) mainLayout.findViewById(R.id.more_rank_text);

			// INVISIBLE, not GONE, keeps the hidden entries' space so the other entries stay where
			// they are.
			if (!this.isXiuchang) {
				moreFansBtn.setVisibility(View.INVISIBLE);
				moreHostBtn.setVisibility(View.INVISIBLE);
				imgRank.setImageResource(R.drawable.xiu2_room_more_rank);
				imgRankText.setText("排行榜");
			}

			moreFansBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.gotoRankActivity();
				}
			});

			moreHostBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBack.gotoManagerDetail();
				}
			});

			moreRankBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With isXiuchang true this entry opens the fans ranking; otherwise it opens
					// the same ranking as the fans entry.
					if (isXiuchang)
						callBack.gotoRankFansActivity();
					else
						callBack.gotoRankActivity();
				}
			});

			moreShopBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBack.gotoSmallActivity();
				}
			});

			morePayBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBack.gotoPayActivity();
				}
			});

			LinearLayout moreEggBtn = (LinearLayout) mainLayout.findViewById(R.id.more_egg);
			moreEggBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBack.popEggView();
				}
			});

			RelativeLayout moreBoxBtn = (RelativeLayout) mainLayout.findViewById(R.id.more_box);
			boxCnttext = (TextView) mainLayout.findViewById(R.id.more_box_cnt_text);
			// Shows the count the activity holds when the view is built; later changes arrive
			// through refreshUserBoxCnt.
			boxCnttext.setText(String.valueOf(this.callBack.getBoxUserCnt()));
			moreBoxBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.popBoxView();
				}
			});

			RoomMoreTabHandler chatHandler = new RoomMoreTabHandler() {

				@Override
				public void refreshUserBoxCnt(int num) {
					boxCnttext.setText(String.valueOf(num));
				}
			};

			// The host must also be a RoomBaseActivity, or this cast throws.
			RoomBaseActivity baseAct = (RoomBaseActivity) this.getActivity();
			baseAct.setRoomMoreTabHandler(chatHandler);
		}
		return mainLayout;
	}
}
