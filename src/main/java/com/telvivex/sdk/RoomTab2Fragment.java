/*
 * Shows a room's fan contribution ranking in a list whose header holds five honor icons and a
 * detail panel. onCreateView builds the list and header, then starts two asynchronous requests:
 * one fills the ranking adapter, the other loads the user's honor entries and recolors the icons.
 * The host activity gets a refresh handler that swaps in new room and user ids and repeats both
 * requests. Tapping an icon opens the detail panel for that honor from the shared userHonorList
 * and records the selection in clickIconId, so a second tap on the same icon closes it.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.RankFansAdapter;
import com.telvivex.sdk.dal.RoomRich;
import com.telvivex.sdk.dal.UserHonor;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.handler.RoomTab2Handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment贡献粉丝排行Tab
 */
public class RoomTab2Fragment extends Fragment {
	/**
	 * Lit icons, one per honor; index i here, in HONOR_ICON_DARK, HONOR_NAME and HONOR_DESC, and
	 * in userHonorList all refer to the same honor, which is shown by icon i+1.
	 */
	private static final int[] HONOR_ICON = { R.drawable.xiu2_host_honor1, R.drawable.xiu2_host_honor2,
			R.drawable.xiu2_host_honor3, R.drawable.xiu2_host_honor4, R.drawable.xiu2_host_honor5 };

	/**
	 * Dimmed counterparts, used when an honor is inactive or when no honor data has arrived.
	 */
	private static final int[] HONOR_ICON_DARK = { R.drawable.xiu2_host_honor1_dark,
			R.drawable.xiu2_host_honor2_dark, R.drawable.xiu2_host_honor3_dark,
			R.drawable.xiu2_host_honor4_dark, R.drawable.xiu2_host_honor5_dark };

	private static final String[] HONOR_NAME = { "风情万种", "午夜魅影", "贵夫人", "超级奶妈", "钱夫人" };

	private static final String[] HONOR_DESC = { "3天收到内奢华道数量达到10次(展示7天)",
			"每日0点-6点共计直播达到30小时(展示7天)", "3天内收到3个\"爱的火山\"以上(展示7天)", "3天内收到\"喝奶奶\"达到5000个(展示7天)",
			"3天内房间\"天降财神\"数量达到10个(展示7天)" };

	private RelativeLayout mainLayout;

	private LinearLayout loadingView;

	private ListView rankListView;

	private RankFansAdapter adapter;

	/**
	 * Holds the last parsed ranking; doGetRankFans replaces it on each successful response and
	 * hands it to the adapter.
	 */
	private List<RoomRich> roomRichList = new ArrayList<RoomRich>();

	private int roomId = 0;

	private int userId = 0;

	/**
	 * Sent unchanged as the timespan request parameter; nothing in this class changes it.
	 */
	private int timespan = 2;

	private LinearLayout headerView;

	private ImageView icon1, icon2, icon3, icon4, icon5;

	private ImageView icon1Sl, icon2Sl, icon3Sl, icon4Sl, icon5Sl;

	private LinearLayout iconDetailView;

	private TextView giftNameTextView;

	private TextView giftLeftDaysView;

	private TextView giftDescView;

	private TextView giftNumsView;

	/**
	 * Replaced wholesale by each honor response, so it may be null or any size; the click handler
	 * uses its entries only when it holds exactly five.
	 */
	private List<UserHonor> userHonorList = new ArrayList<UserHonor>(5);

	/**
	 * View id of the icon whose detail is open, or 0 when none is; Android resource ids are
	 * nonzero, so 0 cannot clash with an icon id.
	 */
	private int clickIconId = 0;

	/**
	 * Stores the ids in fields before the view exists; onCreateView reads them for its first
	 * requests.
	 */
	public static RoomTab2Fragment newInstance(int userId, int room_id) {
		RoomTab2Fragment fragment = new RoomTab2Fragment();
		fragment.userId = userId;
		fragment.roomId = room_id;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.xiu_frag_rank_fans,
				container, false);

		loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
		rankListView = (ListView) mainLayout.findViewById(R.id.rankList);

		initHeaderView();
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		rankListView.addHeaderView(headerView);
		// Starts empty; the ranking arrives later through doGetRankFans.
		adapter = new RankFansAdapter(getActivity(), new ArrayList<RoomRich>());
		rankListView.setAdapter(adapter);
		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			}

		});

		// Both requests run asynchronously and update views from their callbacks, so the views
		// above must already be set up.
		doGetRankFans();
		doGetUserHonorList();

		// Lets the activity point this tab at another room or user without recreating it; the
		// fields are updated before the requests so both use the new ids.
		RoomTab2Handler roomTab2Handler = new RoomTab2Handler() {
			@Override
			public void refresh(int newRoomid, int newUserId) {
				roomId = newRoomid;
				userId = newUserId;
				doGetRankFans();
				doGetUserHonorList();
			}
		};
		// Unlike the click handlers, this cast is unchecked, so the host must be a
		// RoomBaseActivity or a ClassCastException is thrown.
		RoomBaseActivity baseAct = (RoomBaseActivity) getActivity();
		baseAct.setRoomTab2Handler(roomTab2Handler);

		return mainLayout;
	}

	private void initHeaderView() {
		headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.xiu2_frag_room_tab2_header, null);
		iconDetailView = (LinearLayout) headerView.findViewById(R.id.icon_detail_view);
		ImageView lickIcon = (ImageView) headerView.findViewById(R.id.line1_icon2);
		TextView lickText = (TextView) headerView.findViewById(R.id.line1_text2);
		// The icon and its caption open the same page in the host's web view, and only when the
		// host is a RoomBaseActivity.
		lickIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof RoomBaseActivity) {
					((RoomBaseActivity) getActivity())
							.doWebviewInAction("http://image6.media-host.example/sj/xunzhang/index.html");
				}
			}

		});
		lickText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof RoomBaseActivity) {
					((RoomBaseActivity) getActivity())
							.doWebviewInAction("http://image6.media-host.example/sj/xunzhang/index.html");
				}
			}

		});

		icon1 = (ImageView) headerView.findViewById(R.id.line2_icon1);
		icon2 = (ImageView) headerView.findViewById(R.id.line2_icon2);
		icon3 = (ImageView) headerView.findViewById(R.id.line2_icon3);
		icon4 = (ImageView) headerView.findViewById(R.id.line2_icon4);
		icon5 = (ImageView) headerView.findViewById(R.id.line2_icon5);

		icon1Sl = (ImageView) headerView.findViewById(R.id.line2_icon1_sl);
		icon2Sl = (ImageView) headerView.findViewById(R.id.line2_icon2_sl);
		icon3Sl = (ImageView) headerView.findViewById(R.id.line2_icon3_sl);
		icon4Sl = (ImageView) headerView.findViewById(R.id.line2_icon4_sl);
		icon5Sl = (ImageView) headerView.findViewById(R.id.line2_icon5_sl);

		giftNameTextView = (TextView) headerView.findViewById(R.id.line3_text1);
		giftLeftDaysView = (TextView) headerView.findViewById(R.id.line3_text2);
		giftDescView = (TextView) headerView.findViewById(R.id.line4_text1);
		giftNumsView = (TextView) headerView.findViewById(R.id.line5_text2);

		// All five icons share one listener that branches on the clicked view's id.
		icon1.setOnClickListener(l);
		icon2.setOnClickListener(l);
		icon3.setOnClickListener(l);
		icon4.setOnClickListener(l);
		icon5.setOnClickListener(l);
	}

	/**
	 * Order matters: the detail panel is shown and refreshHornorView clears every selection marker
	 * first, then the toggle decides whether this tap opens or closes. Example: tapping icon2 with
	 * nothing open stores its id and shows icon2Sl; tapping icon2 again hides the panel, resets
	 * clickIconId to 0 and leaves the marker hidden. The texts are filled in either case.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			iconDetailView.setVisibility(View.VISIBLE);
			refreshHornorView();
			// 重复点击图标,则隐藏详情View
			if (v.getId() == clickIconId) {
				iconDetailView.setVisibility(View.GONE);
				clickIconId = 0;

				icon1Sl.setVisibility(View.INVISIBLE);
				icon2Sl.setVisibility(View.INVISIBLE);
				icon3Sl.setVisibility(View.INVISIBLE);
				icon4Sl.setVisibility(View.INVISIBLE);
				icon5Sl.setVisibility(View.INVISIBLE);
			} else {
				clickIconId = v.getId();
			}

			// Fallback used when the list is not exactly five entries, so the panel still shows
			// the honor's name and description with default progress values.
			UserHonor userHonor = new UserHonor();
			if (v.getId() == R.id.line2_icon1) {
				if (clickIconId != 0)
					icon1Sl.setVisibility(View.VISIBLE);

				if (userHonorList != null && userHonorList.size() == 5) {
					userHonor = userHonorList.get(0);
				}
				giftNameTextView.setText(HONOR_NAME[0]);
				giftDescView.setText(HONOR_DESC[0]);
				giftLeftDaysView.setText(getLeftDaysDesc(userHonor));
				// Progress reads as a count over a target fixed per icon, here 10 times; the other
				// branches use 30 hours, 3, 5000 and 10.
				giftNumsView.setText(userHonor.getGiftNum() + "/" + 10 + "次");

			} else if (v.getId() == R.id.line2_icon2) {
				if (clickIconId != 0)
					icon2Sl.setVisibility(View.VISIBLE);

				if (userHonorList != null && userHonorList.size() == 5) {
					userHonor = userHonorList.get(1);
				}
				giftNameTextView.setText(HONOR_NAME[1]);
				giftLeftDaysView.setText(getLeftDaysDesc(userHonor));
				giftDescView.setText(HONOR_DESC[1]);
				giftNumsView.setText(userHonor.getGiftNum() + "/" + 30 + "小时");

			} else if (v.getId() == R.id.line2_icon3) {
				if (clickIconId != 0)
					icon3Sl.setVisibility(View.VISIBLE);

				if (userHonorList != null && userHonorList.size() == 5) {
					userHonor = userHonorList.get(2);
				}
				giftNameTextView.setText(HONOR_NAME[2]);
				giftLeftDaysView.setText(getLeftDaysDesc(userHonor));
				giftDescView.setText(HONOR_DESC[2]);
				giftNumsView.setText(userHonor.getGiftNum() + "/" + 3 + "个");

			} else if (v.getId() == R.id.line2_icon4) {
				if (clickIconId != 0)
					icon4Sl.setVisibility(View.VISIBLE);

				if (userHonorList != null && userHonorList.size() == 5) {
					userHonor = userHonorList.get(3);
				}
				giftNameTextView.setText(HONOR_NAME[3]);
				giftLeftDaysView.setText(getLeftDaysDesc(userHonor));
				giftDescView.setText(HONOR_DESC[3]);
				giftNumsView.setText(userHonor.getGiftNum() + "/" + 5000 + "个");

			} else if (v.getId() == R.id.line2_icon5) {
				if (clickIconId != 0)
					icon5Sl.setVisibility(View.VISIBLE);

				if (userHonorList != null && userHonorList.size() == 5) {
					userHonor = userHonorList.get(4);
				}
				giftNameTextView.setText(HONOR_NAME[4]);
				giftLeftDaysView.setText(getLeftDaysDesc(userHonor));
				giftDescView.setText(HONOR_DESC[4]);
				giftNumsView.setText(userHonor.getGiftNum() + "/" + 10 + "个");

			}
		}
	};

	/**
	 * Returns the remaining-days text: zero when there is no honor, no start time, a start time
	 * not yet in the past, or a zero duration; otherwise the duration minus the whole days elapsed
	 * since the start.
	 */
	private String getLeftDaysDesc(UserHonor userHonor) {
		String s = null;
		Date now = new Date();

		if ((userHonor == null || userHonor.getBegTime() == 0)
				|| userHonor.getBegTime() >= now.getTime() || userHonor.getDays() == 0) {
			s = "剩余0天";
		} else {
			// Integer division drops partial days. Example: a start 2 days and 5 hours ago with
			// getDays() of 7 gives alDays 2, so the text reports 5 days left.
			long alDays = (now.getTime() - userHonor.getBegTime()) / (24 * 60 * 60 * 1000);
			int leftDays = (int) (userHonor.getDays() - alDays);
			s = "剩余" + leftDays + "天";
		}

		return s;
	}

	/**
	 * 获取粉丝贡献榜
	 */
	private void doGetRankFans() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", String.valueOf(roomId));
		params.put("timespan", String.valueOf(timespan));

		ApiClient.getInstance().getFansRankList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				roomRichList = ApiData.getInstance().doParseRankFans(response);
				adapter.setRankList(roomRichList);
				adapter.notifyDataSetChanged();

				// Only onSuccess is overridden, so the loading view disappears only after a
				// successful response.
				loadingView.setVisibility(View.GONE);
			}
		}, params);

	}

	/**
	 * Clears every selection marker, then shows each icon lit when its entry has a positive start
	 * time and a positive duration, and dark otherwise; a null or empty list darkens all five.
	 */
	private void refreshHornorView() {
		icon1Sl.setVisibility(View.INVISIBLE);
		icon2Sl.setVisibility(View.INVISIBLE);
		icon3Sl.setVisibility(View.INVISIBLE);
		icon4Sl.setVisibility(View.INVISIBLE);
		icon5Sl.setVisibility(View.INVISIBLE);
		if (userHonorList == null || userHonorList.size() == 0) {
			icon1.setImageResource(HONOR_ICON_DARK[0]);
			icon2.setImageResource(HONOR_ICON_DARK[1]);
			icon3.setImageResource(HONOR_ICON_DARK[2]);
			icon4.setImageResource(HONOR_ICON_DARK[3]);
			icon5.setImageResource(HONOR_ICON_DARK[4]);
			return;
		}
		// Entries past index 4 are ignored, and with fewer than five entries the icons that have
		// no entry keep whatever image they had.
		for (int i = 0; i < userHonorList.size(); i++) {
			UserHonor userHonor = userHonorList.get(i);
			if (userHonor.getBegTime() > 0 && userHonor.getDays() > 0) {
				if (i == 0) {
					icon1.setImageResource(HONOR_ICON[i]);
				} else if (i == 1) {
					icon2.setImageResource(HONOR_ICON[i]);
				} else if (i == 2) {
					icon3.setImageResource(HONOR_ICON[i]);
				} else if (i == 3) {
					icon4.setImageResource(HONOR_ICON[i]);
				} else if (i == 4) {
					icon5.setImageResource(HONOR_ICON[i]);
				}
			} else {
				if (i == 0) {
					icon1.setImageResource(HONOR_ICON_DARK[i]);
				} else if (i == 1) {
					icon2.setImageResource(HONOR_ICON_DARK[i]);
				} else if (i == 2) {
					icon3.setImageResource(HONOR_ICON_DARK[i]);
				} else if (i == 3) {
					icon4.setImageResource(HONOR_ICON_DARK[i]);
				} else if (i == 4) {
					icon5.setImageResource(HONOR_ICON_DARK[i]);
				}
			}
		}
	}

	/**
	 * 获取用户荣誉列表
	 */
	private void doGetUserHonorList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));

		ApiClient.getInstance().getUserHonorList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// The parsed list replaces the old one, and refreshHornorView runs right after so
				// the icons match it; an open detail panel is not refilled until the next tap.
				userHonorList = ApiData.getInstance().doParseUserHonorList(response);
				refreshHornorView();
			}
		}, params);

	}

}
