/*
 * One ranking page; its list type, time span and optional room come from its arguments.
 * onCreateView connects a RankFansAdapter to the list and starts the request at once. The category
 * chooses both the ApiClient call and the matching ApiData parser. The parsed result replaces
 * rankList, is handed to the adapter, and hides the loading view. A tapped item's user id goes to
 * the host activity after the host is matched against three base types.
 */
package com.telvivex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvivex.sdk.adapter.RankFansAdapter;
import com.telvivex.sdk.dal.RoomRich;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜的一页: 榜单类别(1 明星 2 富豪/贡献 3 礼物之星)和时间跨度, roomId > 0 时为该房间的贡献榜
 */
public class RankFragment extends Fragment {

	private List<RoomRich> rankList = new ArrayList<RoomRich>();
	private RankFansAdapter adapter;
	private View loadingView;

	/**
	 * Parameters are stored as fragment arguments so they survive when the framework recreates the
	 * fragment.
	 */
	public static RankFragment newInstance(int category, int timespan, int roomId) {
		RankFragment fragment = new RankFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		args.putInt("timespan", timespan);
		args.putInt("roomId", roomId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.xiu_frag_rank, container, false);
		loadingView = mainLayout.findViewById(R.id.loading_view);
		ListView listView = (ListView) mainLayout.findViewById(R.id.rankList);
		adapter = new RankFansAdapter(getActivity(), rankList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goUserDetailAction(rankList.get(position).getUserid());
			}
		});
		doGetRankTask();
		return mainLayout;
	}

	private void goUserDetailAction(int userId) {
		Activity a = getActivity();
		// Checked in this order; a host that is none of the three types ignores the tap.
		if (a instanceof RankBase2Activity) {
			((RankBase2Activity) a).goUserDetailAction(userId);
		} else if (a instanceof RankBaseActivity) {
			((RankBaseActivity) a).goUserDetailAction(userId);
		} else if (a instanceof RankFansPagerBaseActivity) {
			((RankFansPagerBaseActivity) a).goUserDetailAction(userId);
		}
	}

	private void doGetRankTask() {
		final int category = getArguments().getInt("category");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timespan", String.valueOf(getArguments().getInt("timespan")));
		// A roomId of 0 or below sends only the timespan parameter.
		if (getArguments().getInt("roomId") > 0) {
			params.put("roomId", String.valueOf(getArguments().getInt("roomId")));
		}
		ApiHandler handler = new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// Categories 1 and 2 each have their own parser; every other value, including 3,
				// uses the gift parser, which matches the request chosen below.
				if (category == 1) {
					rankList = ApiData.getInstance().doParseRank(response);
				} else if (category == 2) {
					rankList = ApiData.getInstance().doParseRankFans(response);
				} else {
					rankList = ApiData.getInstance().doParseRankGift(response);
				}
				// The adapter is given the new list, because reassigning rankList does not change
				// the list the adapter was built with.
				adapter.setRankList(rankList);
				adapter.notifyDataSetChanged();
				loadingView.setVisibility(View.GONE);
			}
		};
		if (category == 1) {
			ApiClient.getInstance().getRankList(handler, params);
		} else if (category == 2) {
			ApiClient.getInstance().getFansRankList(handler, params);
		} else {
			ApiClient.getInstance().getGiftRankList(handler, params);
		}
	}
}
