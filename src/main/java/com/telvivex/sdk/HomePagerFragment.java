/*
 * Shows a paged, pull-to-refresh list of live rooms for one pager tab. Pulling down reloads page 1
 * and replaces the list; pulling up or reaching the last row asks for the next page and appends
 * it. doGetRoomData picks the room source from the tab position and wraps each request so only the
 * newest response is applied. The shared apiHandler then parses the rooms, updates the adapter and
 * hides the progress views.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.sdk.adapter.HomeViewAdapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePagerFragment extends Fragment {

	private LinearLayout loadingView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mainListView;
	private LinearLayout addPageLayout;
	private HomeViewAdapter mListAdapter;
	private RelativeLayout mainLayout;
	
	private ApiHandler apiHandler;
	/**
	 * 0 replaces the adapter's rooms with the next response; 1 appends it.
	 */
	private int pullType = 0;
	private int pager = 1;
	private int pagerPostion = 0;
	/**
	 * Incremented for each request; a response whose number is no longer current is stale.
	 */
	private int requestSeq = 0;
	/**
	 * True while the newest request is pending; it stops the last-item listener from asking for
	 * more pages in the meantime.
	 */
	private boolean loading = false;
	
	public static HomePagerFragment newInstance(String content,int postion) {
		HomePagerFragment f = new HomePagerFragment();
		// Also stored in the arguments, which onCreateView reads back, so a fragment the system
		// re-creates keeps its tab.
		f.pagerPostion = postion;
		Bundle args = new Bundle();
		args.putInt("postion", postion);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getScreenWidth();
		if (getArguments() != null)
			pagerPostion = getArguments().getInt("postion", 0);
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.xiu_frag_home_pager, container, false);
		
		loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
		mPullRefreshListView = (PullToRefreshListView) mainLayout.findViewById(R.id.homeItemList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullType = 0;
				pager = 1;
				doGetRoomData(String.valueOf(pager));
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullType = 1;
				pager++;
				doGetRoomData(String.valueOf(pager));
			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Ignored while a request is pending. Otherwise the page counter moves on and the
				// footer spinner shows until the response arrives.
				if (loading)
					return;
				pullType = 1;
				pager++;
				addPageLayout.setVisibility(View.VISIBLE);
				doGetRoomData(String.valueOf(pager));
			}
		});
		
		mainListView = mPullRefreshListView.getRefreshableView();
		addPageLayout = Utility.addPageProgressBarLayout(getActivity());
		// The footer is added before setAdapter, as older ListView versions require.
		mainListView.addFooterView(addPageLayout);
		mListAdapter = new HomeViewAdapter((HomeBaseActivity)getActivity());
		mainListView.setAdapter(mListAdapter);
		
		apiHandler = new ApiHandler() {
			
			@Override
			public void onSuccess(String rspStr) {
				List<Room> roomList = ApiData.getInstance().doParseRoomList(rspStr);
				
				mPullRefreshListView.onRefreshComplete();
				
				// A null or empty page leaves the adapter unchanged, but the pull indicator and
				// both progress views are still cleared.
				if(roomList!=null && roomList.size()>0){
					if(pullType==0)
						mListAdapter.setRoomList(roomList);
					else
						mListAdapter.addRoomList(roomList);
					mListAdapter.notifyDataSetChanged();
				}
				addPageLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
		};
		doGetRoomData("1");
		return mainLayout;
	}
	
	private void doGetRoomData(String pageNo){
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		pas.put("pageSize", "20");
		// Example: a refresh sent as request 5 while page 3 is still pending as request 4 makes
		// the page 3 reply return early, so it cannot append onto the fresh list.
		final int seq = ++requestSeq;
		loading = true;
		ApiHandler handler = new ApiHandler() {
			@Override
			public void onSuccess(String rspStr) {
				if (seq != requestSeq)
					return;
				loading = false;
				apiHandler.onSuccess(rspStr);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failure always reaches apiHandler, but only the newest request may clear
				// loading.
				if (seq == requestSeq)
					loading = false;
				apiHandler.onFailure(error, content);
			}
		};
		// 获取直播间列表
		if (pagerPostion == 0)
			ApiClient.getInstance().getLivingRoomListNew(handler, pas);
		else if(pagerPostion == 1){
			// Tab 0 uses the newer list call with no channel; tab 1 asks for channel 980 and every
			// other tab for 982.
			pas.put("channelId", "980");
			ApiClient.getInstance().getLivingRoomList(handler, pas);
		}else{
			pas.put("channelId", "982");
			ApiClient.getInstance().getLivingRoomList(handler, pas);
		}
		
	}
	
	public void reFresh(){
		pullType = 0;
		pager = 1;
		doGetRoomData("1");
	}

	public void showLoadingView(){
		loadingView.setVisibility(View.VISIBLE);
	}
	public void hideLoadingView(){
		loadingView.setVisibility(View.GONE);
	}
	
	public HomeViewAdapter getmListAdapter() {
		return mListAdapter;
	}
	
	private void getScreenWidth(){
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int i = localDisplayMetrics.widthPixels;
		int j = localDisplayMetrics.heightPixels;
		Utility.scale = getActivity().getResources().getDisplayMetrics().density;
		Utility.screenHeight = j;
		Utility.screenWidth = i;
	}
}
