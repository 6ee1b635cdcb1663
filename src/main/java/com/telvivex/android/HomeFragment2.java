/*
 * Shows a pull-to-refresh expandable list of channels and their rooms, loaded page by page from
 * the room-list API, with an auto-scrolling ad pager as a list header. The view is built once and
 * reused, and building it starts both the ad request and the page-1 room request. One shared
 * ApiHandler receives every room response and uses the pager field to tell a full reload (page 1)
 * from an appended page. The loadfinish and isMaxPage flags decide whether scrolling to the end
 * may request another page. A failed load falls back to the last page-1 response saved through
 * HomeDataKeeper, and a Handler advances the ad pager every five seconds between onResume and
 * onStop.
 */
package com.telvivex.android;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.android.adapter.AdsAdapter;
import com.telvivex.sdk.adapter.HomeView2Adapter;
import com.telvivex.sdk.dal.AdsItem;
import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sharedpref.HomeDataKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.ViewPagerCustomDuration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment2 extends Fragment {

	private LinearLayout loadingView;
	private RelativeLayout mainLayout;
	private PullToRefreshExpandableListView mPullRefreshListView;
	private ExpandableListView mainListView;

	private HomeNewActivity instance;
	private HomeView2Adapter mListAdapter;
	/**
	 * Page number of the latest room request, where 1 replaces the list and higher values append.
	 * Pull-down resets it to 1, reaching the list end increments it, and a failed later page
	 * decrements it.
	 */
	private int pager = 1;
	private ApiHandler apiHandler;
	/**
	 * Time of the last successful page-1 load, or of view creation before that, used by
	 * getLastUpdateTime for the pull header label.
	 */
	private Date refreshDate;
	private AdsAdapter mAdapterAds; // 广告图片
	private List<AdsItem> adsItems = new ArrayList<AdsItem>(); // 广告
	private ViewPagerCustomDuration adsPicImgPager;
	private RelativeLayout headerView;
	private LinearLayout addPageLayout;

	/**
	 * Starts true so scrolling cannot request page 2 before page 1 has succeeded. An empty later
	 * page sets it back to true.
	 */
	private boolean isMaxPage = true;
	/**
	 * False while a room request is in flight, so repeated scroll callbacks at the list end send
	 * only one request.
	 */
	private boolean loadfinish = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused fragment returns its existing layout without reloading data. The layout is
		// detached from its previous parent first, because a view can have only one parent.
		if (mainLayout != null) {
			ViewGroup parent = (ViewGroup) mainLayout.getParent();
			if (parent != null)
				parent.removeView(mainLayout);
		} else {
			instance = (HomeNewActivity) getActivity();
			refreshDate = new Date();
			// Must run before getHeaderView, which sizes the ad pager from Utility.screenWidth.
			getScreenWidth();
			mainLayout = (RelativeLayout) inflater.inflate(
					R.layout.xiu2_frag_home_room4, container, false);
			loadingView = (LinearLayout) mainLayout
					.findViewById(R.id.loading_view);
			
			mPullRefreshListView = (PullToRefreshExpandableListView) mainLayout
					.findViewById(R.id.homeItemList);
			mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());
			mPullRefreshListView
					.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ExpandableListView>() {
						@Override
						public void onPullEvent(
								PullToRefreshBase<ExpandableListView> refreshView,
								PullToRefreshBase.State state,
								com.handmark.pulltorefresh.library.PullToRefreshBase.Mode direction) {
							refreshView.setLastUpdatedLabel(getLastUpdateTime());
						}
					});
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ExpandableListView> refreshView) {
							// Do work to refresh the list here.
							refreshView.setLastUpdatedLabel(getLastUpdateTime());
							pager = 1;
							doGetRoomData(String.valueOf(pager));
						}
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ExpandableListView> refreshView) {
						}
					});
			mainListView = mPullRefreshListView.getRefreshableView();
			mainListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true){
				 @Override
				 public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
					 int lastItemid = mainListView.getLastVisiblePosition();
						// Fires when the last visible position is the final row, header and footer
						// rows included. For example, with 23 rows a last visible position of 22
						// requests the next page, unless a load is running or the end was reached.
						if ((lastItemid + 1) == totalItemCount) {
							if (totalItemCount > 0) {
								if (loadfinish && !isMaxPage) {
									addPageLayout.setVisibility(View.VISIBLE);
									pager += 1;
									doGetRoomData(String.valueOf(pager));
								}
							}
						}
				 }
			});
			
			mainListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
						long id) {
					// The last group gets no channel action. Returning true consumes every group
					// click, so a tap never collapses a group.
					if(groupPosition != mListAdapter.getGroupCount()-1){
						instance.doChannelAction((Channel) mListAdapter.getChannelList().get(groupPosition));
					}
					return true;
				}
			});
			
			// Footer with a progress bar, shown while a later page loads and hidden when any room
			// response arrives.
			addPageLayout = Utility.addPageProgressBarLayout(getActivity());
			mainListView.addFooterView(addPageLayout);
			
			getHeaderView();
			doGetAdsTask();
			
			mListAdapter = new HomeView2Adapter((HomeBaseActivity)getActivity());
			// Before API 19 (above JELLY_BEAN_MR2 means API 19 and later), addHeaderView must be
			// called before setAdapter. The ads header is added later, when the ads request
			// returns, so on older versions setAdapter is held back until the ads callback
			// has run.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
				mainListView.setAdapter(mListAdapter);
			
			PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
			mPullRefreshListView.setOnScrollListener(listener);

			
			apiHandler = new ApiHandler() {

						@Override
						public void onSuccess(String response) {
							loadfinish = true;
							ApiData.getInstance().doGetInfoListSize(response);
							List<Room> rooms = ApiData
									.getInstance().doParseRoomList(response);

							// Closes the pull header on every response, whether or not the load
							// came from a pull.
							mPullRefreshListView.onRefreshComplete();
							if (pager == 1) {
								List<Channel> channels = ApiData.getInstance().doParseChannelIndexList(response);
								mListAdapter.setChannelList(channels);
								// The raw page-1 response is saved so that onFailure can rebuild
								// the room list from it.
								HomeDataKeeper.keepHomeData(getActivity(), response);
								refreshDate = new Date();
								mListAdapter.setRoomList(rooms);
								if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && mainListView.getExpandableListAdapter() != null)
									mainListView.setAdapter(mListAdapter);
								// Every group is expanded after each page-1 load, so all rooms
								// show without any tap. Without an adapter yet, the ads callback
								// expands them.
								if (mainListView.getExpandableListAdapter() != null)
								for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
							        mainListView.expandGroup(i);  
								}
								mListAdapter.notifyDataSetChanged();
								// Page 1 succeeded, so scrolling to the end may now request page
								// 2.
								isMaxPage = false;
							} else {
								addPageLayout.setVisibility(View.GONE);
								if (rooms != null && rooms.size() > 0) {
									mListAdapter.addRoomList(rooms);
									mListAdapter.notifyDataSetChanged();
									addPageLayout.setVisibility(View.GONE);
								} else {
									// A missing or empty later page marks the end and leaves pager
									// at that number. Only a pull-down, which resets pager to 1,
									// turns paging back on through the next page-1 success.
									isMaxPage = true;
								}
							}
							addPageLayout.setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							loadfinish = true;
							// 刷新加载时告诉框架刷新数据已经完成,程序需要显示更新时间
							mPullRefreshListView.onRefreshComplete();

							List<Room> rooms;
							String content1 = HomeDataKeeper
									.getHomeData(getActivity());
							rooms = ApiData.getInstance().doParseRoomList(content1);
							// On failure, the room list saved from the last successful page-1
							// response is shown instead. Page 1 replaces the list with it. A later
							// page leaves the list as it is and steps the page counter back, so
							// the next scroll requests that page again.
							if (pager == 1) {
								mListAdapter.setRoomList(rooms);
							} else {
								pager -= 1;
							}
							mListAdapter.notifyDataSetChanged();
							addPageLayout.setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
							Utility.closeProgressDialog();
						}

					};
					
			doGetRoomData("1");
		}
		return mainLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts ad rotation five seconds after resume. onStop removes the pending callback so
		// rotation does not run while stopped.
		h.postDelayed(animateViewPager, 5000);
	}

	@Override
	public void onStop() {
		super.onStop();
		h.removeCallbacks(animateViewPager);
	}

	private Runnable animateViewPager = new Runnable() {
		public void run() {
			// Each run moves one page forward with smooth scrolling and schedules itself again
			// after 5000 ms. With zero or one ad it returns without re-posting, so rotation
			// restarts only at the next onResume.
			if (adsItems.size() > 1){
				adsPicImgPager.setCurrentItem( adsPicImgPager.getCurrentItem()+1
						, true);
				h.postDelayed( this,  5000);
			}
		}
	};
	private Handler h = new Handler();
	
	private void doGetRoomData(String pageNo) {
		loadfinish = false;
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		// Page size is fixed at 20 rooms per request.
		pas.put("pageSize", "20");
		ApiClient.getInstance().getLivingRoomListIndex(apiHandler, pas);
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	private String getLastUpdateTime(){
	      Date _now = new Date();
	      //获取相差的毫秒数  
	      long diff = _now.getTime() - refreshDate.getTime();   
	      StringBuffer bufferTime = new StringBuffer();
	      // Splits the elapsed milliseconds into whole hours, leftover minutes and leftover
	      // seconds. For example, a diff of 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds,
	      // and the label then shows only the hours and minutes.
	      long _hour =  (diff) / (60 * 60 * 1000);  
	      long _mini = (diff % (60 * 60 * 1000)) / (60 * 1000);  
	      long _second = (diff %(60 * 1000)) / 1000;  
	      if(_hour > 0){ bufferTime.append(String.valueOf(_hour) + "小时"); }  
	      if(_mini > 0){ bufferTime.append(String.valueOf(_mini) + "分钟"); }  
	      // Seconds appear only under one minute and are shown plus one, so a diff of 4,000 ms
	      // reads 5 seconds and a diff of 0 ms reads 1 second.
	      if(_hour == 0 && _mini == 0 && _second >= 0){  bufferTime.append(String.valueOf(_second + 1) + "秒");  }  
	      bufferTime.append("前更新");  
	      return bufferTime.toString();   
	}

	private void getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		int i = localDisplayMetrics.widthPixels;
		int j = localDisplayMetrics.heightPixels;
		// Screen size and density are stored in Utility's static fields, where getHeaderView reads
		// the width.
		Utility.scale = getActivity().getResources().getDisplayMetrics().density;
		Utility.screenHeight = j;
		Utility.screenWidth = i;
	}
	
	private void getHeaderView() {
		headerView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.xiu_item_home_ads, null);
		adsPicImgPager = (ViewPagerCustomDuration) headerView.findViewById(R.id.adsPic_pager1);
		
		// The ad pager height keeps a 200:900 ratio to screen width, so a 1080 px width gives 1080
		// * 200 / 900 = 240 px. Multiplying first keeps integer division from truncating the ratio
		// to zero.
		adsPicImgPager.getLayoutParams().height = Utility.screenWidth * 200 / 900;
		adsPicImgPager.setScrollDurationFactor(6);
		mAdapterAds = new AdsAdapter(getActivity().getSupportFragmentManager(), getActivity(), adsItems);
		adsPicImgPager.setAdapter(mAdapterAds);
	}
	
	private void doGetAdsTask() {
		
		ApiClient.getInstance().getAdsList(new ApiHandler() {
			
			@Override
			public void onSuccess(String response) {
				List<AdsItem> adsList = ApiData.getInstance().getAdsList(response);
				// Ads are replaced and the header is added only when the list is non-empty. An
				// empty result keeps the current list and adds no header.
				if (adsList.size() > 0) {
					adsItems = adsList;
					mAdapterAds.setAdsItems(adsItems);
					mAdapterAds.notifyDataSetChanged();
					
					mainListView.addHeaderView(headerView);
				}
				// On older versions this callback attaches the deferred room adapter and expands
				// its groups. The same steps run in onFailure, so the list appears whether or not
				// the ad request succeeds.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
					mainListView.setAdapter(mListAdapter);
					for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
						mainListView.expandGroup(i);
					}
					mListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utility.closeProgressDialog();
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
					mainListView.setAdapter(mListAdapter);
					for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
						mainListView.expandGroup(i);
					}
					mListAdapter.notifyDataSetChanged();
				}
			}

		}, null);
	}

}
