/*
 * Shows the home list of channels and their rooms in an expandable pull-to-refresh list, with an
 * auto-rotating ads pager as the list header. onCreateView builds the view once and keeps it in
 * mainLayout, then starts the ads request and the page-1 room request. Room pages are fetched by
 * doGetRoomData, and every reply lands in the shared apiHandler, which reads pager to choose
 * between a full reload (page 1) and appending a later page. loadfinish and isMaxPage gate the
 * scroll listener, so scrolling starts no page request while one is pending or after an empty
 * page. onResume and onStop start and stop the ads rotation on the Handler h.
 */
package com.telvivex.android;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.android.adapter.AdsAdapter;
import com.telvivex.sdk.adapter.HomeView2Adapter;
import com.telvivex.sdk.common.AttOnlineInterface;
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

public class HomeRoomFragment2 extends Fragment {
	
	/**
	 * Page number of the latest room request; 1 means a full reload, and both reply callbacks read
	 * it to choose between replacing and appending.
	 */
	private int pager=1;
	private HomeNewActivity instance;
	private RelativeLayout mainLayout;
	private RelativeLayout headerView;
	private LinearLayout loadingView;
	private LinearLayout addPageLayout;
	private PullToRefreshExpandableListView mPullRefreshListView;
	private HomeView2Adapter mListAdapter;
	private ApiHandler apiHandler;
	private Date refreshDate;
	private ExpandableListView mainListView;
	private List<AdsItem> adsItems=new ArrayList<AdsItem>();
	private AdsAdapter mAdapterAds;
	private ViewPagerCustomDuration adsPicImgPager;
	private AttOnlineInterface attOnlineInterface;
	
	/**
	 * Starts true, so scrolling asks for no further page until a page-1 reply sets it false; it
	 * becomes true again when a later page returns no rooms.
	 */
	private boolean isMaxPage=true;
	/**
	 * Cleared when a room request is sent and set again in both reply callbacks; the scroll
	 * listener sends a next-page request only while it is true.
	 */
	private boolean loadfinish=true;
	private Handler h=new Handler();
	
	private Runnable animateViewPager = new Runnable() {
		// Advances the ads pager every 5 seconds while there is more than one ad
		@Override
		public void run() {
			// With zero or one ad the runnable does not repost itself, so rotation stays stopped
			// until onResume posts it again.
			if (adsItems.size() > 1) {
				adsPicImgPager.setCurrentItem(adsPicImgPager.getCurrentItem() + 1, true);
				h.postDelayed(animateViewPager, 5000);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept across view recreation, and it must be detached from its old
		// parent before being returned, because a view can have only one parent.
		if(mainLayout!=null){
    		ViewGroup parent = (ViewGroup) mainLayout.getParent();
    	    if (parent != null) {
    	        parent.removeView(mainLayout);
    	    }
            return mainLayout;
    	}else{
    		// The host activity is cast to both HomeNewActivity and AttOnlineInterface, so it must
    		// implement both, or these casts throw ClassCastException.
    		instance=(HomeNewActivity)this.getActivity();
        	attOnlineInterface=(AttOnlineInterface)this.getActivity();
    		refreshDate=new Date();
    		// Screen size must be stored in Utility before getHeaderView runs, because the ads
    		// pager height is taken from Utility.screenWidth.
    		getScreenWidth();
    		mainLayout = (RelativeLayout)inflater.inflate(R.layout.xiu2_frag_home_room2, container, false);
            
    		ImageButton searchBtn = (ImageButton) mainLayout.findViewById(R.id.nav_left_btn);
    		searchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(instance, SearchActivity.class);
					instance.startActivity(intent);
				}
			});
            
            ImageButton onlineBtn = (ImageButton) mainLayout.findViewById(R.id.nav_right_btn);
    		onlineBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					attOnlineInterface.popAttOnlineFragment();
				}
			});
    		
    		loadingView=(LinearLayout)mainLayout.findViewById(R.id.loading_view);
            mPullRefreshListView = (PullToRefreshExpandableListView) mainLayout.findViewById(R.id.homeItemList);
            mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());
            mPullRefreshListView
					.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ExpandableListView>() {
						@Override
						public void onPullEvent(
								PullToRefreshBase<ExpandableListView> refreshView,
								PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
							// The label is recomputed on each pull event, so it shows the time
							// elapsed since refreshDate at the moment of pulling.
							refreshView.setLastUpdatedLabel(getLastUpdateTime());
						}
					});

			// Set a listener to be invoked when the list should be refreshed.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
              @Override
              public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                refreshView.setLastUpdatedLabel(getLastUpdateTime());
                // A pull-down resets to page 1, so the reply replaces channels and rooms instead
                // of appending to them.
                pager=1;
                doGetRoomData(String.valueOf(pager));
              }
              @Override
              public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
          				
              }
            });
            mainListView =(ExpandableListView) mPullRefreshListView.getRefreshableView();
            mainListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					int lastItemid = mainListView.getLastVisiblePosition();
					// The last visible position plus one equals the row count, footer included,
					// only when the bottom row is on screen; for example, with 21 rows, position
					// 20 being visible triggers the next page.
					if (lastItemid + 1 == totalItemCount) {
						if (totalItemCount > 0 && loadfinish && !isMaxPage) {
							addPageLayout.setVisibility(View.VISIBLE);
							// pager is raised before the request so that the reply handler sees
							// the new page number; onFailure steps it back.
							pager++;
							doGetRoomData(String.valueOf(pager));
						}
					}
				}
      		});
            
            mainListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// The final group is skipped, so a click on it does nothing; returning true
					// consumes the click, so groups keep the expanded state set after loading.
					if(groupPosition!=mListAdapter.getGroupCount()-1){
						instance.doChannelAction(mListAdapter.getChannelList().get(groupPosition));
					}
					return true;
				}
			});
            
            // The footer progress row stays attached, and it is shown only while a later page is
            // loading.
            addPageLayout=Utility.addPageProgressBarLayout(this.getActivity());
    		mainListView.addFooterView(addPageLayout);
    		getHeaderView();
    		doGetAdsTask();
    		mListAdapter=new HomeView2Adapter((HomeBaseActivity)this.getActivity());
    		// On older versions the adapter is set once the ads request has finished
    		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
    			mainListView.setAdapter(mListAdapter);
    		}
    		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
            mPullRefreshListView.setOnScrollListener(listener);
            
            apiHandler=new ApiHandler(){
            	@Override
				public void onSuccess(String response) {
            		loadfinish=true;
            		ApiData.getInstance().doGetInfoListSize(response);
            		List<Room> rooms=ApiData.getInstance().doParseRoomList(response);
					mPullRefreshListView.onRefreshComplete();
        			// Page 1 replaces the channels and rooms, saves the raw response through
        			// HomeDataKeeper for onFailure to reuse, resets refreshDate, expands every
        			// group and enables paging.
        			if(pager==1){
        				List<Channel> channels=ApiData.getInstance().doParseChannelIndexList(response);
        				mListAdapter.setChannelList(channels);
        				HomeDataKeeper.keepHomeData(HomeRoomFragment2.this.getActivity(), response);
        				refreshDate=new Date();
            			mListAdapter.setRoomList(rooms);
            			for(int i = 0; i<mListAdapter.getGroupCount();i++)
            				mainListView.expandGroup(i);
            			mListAdapter.notifyDataSetChanged();
            			isMaxPage=false;
    				}else{
    					addPageLayout.setVisibility(View.GONE);
                		// A null or empty later page marks the end of the list, so the scroll
                		// listener stops requesting pages.
                		if(rooms!=null&&rooms.size()>0){
                			mListAdapter.addRoomList(rooms);
                			mListAdapter.notifyDataSetChanged();
                			addPageLayout.setVisibility(View.GONE);
                		}else{
                			isMaxPage=true;
                		}
    				}
        			addPageLayout.setVisibility(View.GONE);
        			loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					loadfinish=true;
					mPullRefreshListView.onRefreshComplete();
					// On failure, page 1 is taken from the cached page-1 response. For a later
					// page nothing is appended and the page number is stepped back.
					List<Room> rooms=ApiData.getInstance().doParseRoomList(HomeDataKeeper.getHomeData(HomeRoomFragment2.this.getActivity()));
					if(pager==1){
						mListAdapter.setRoomList(rooms);
					}else{
						pager--;
					}
					mListAdapter.notifyDataSetChanged();
					addPageLayout.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					Utility.closeProgressDialog();
				}};
            
            doGetRoomData("1");
    	}
		return mainLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		h.postDelayed(animateViewPager, 5000);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		h.removeCallbacks(animateViewPager);
	}
	
	/**
	 * Sends one request for pageNo with 20 rooms per page; the reply goes to apiHandler, which
	 * must already exist, so onCreateView makes its first call only after creating the handler.
	 */
	private void doGetRoomData(String pageNo) {
		loadfinish=false;
		Map<String, String> pas=new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		pas.put("pageSize", "20");
		ApiClient.getInstance().getLivingRoomListIndex(apiHandler, pas);
	}
	
	public void showLoadingView(){
    	loadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideLoadingView(){
		loadingView.setVisibility(View.GONE);
	}	
	
	/**
	 * Builds the elapsed-time label from refreshDate; for example, a diff of 3725000 ms gives 1
	 * hour and 2 minutes, and 4500 ms gives 5 seconds, each followed by the updated-ago suffix.
	 */
	private String getLastUpdateTime(){
		Date _now=new Date();
		long diff=_now.getTime()-refreshDate.getTime();
		StringBuffer bufferTime=new StringBuffer();
		// Hours are whole hours; minutes and seconds use the remainder within the hour and within
		// the minute respectively.
		long _hour=diff/(60*60*1000);
		long _mini=(diff%(60*60*1000))/(60*1000);
		long _second=(diff%(60*1000))/(1000);
		if(_hour>0){
			bufferTime.append(String.valueOf(_hour)+"小时");
		}
		if(_mini>0){
			bufferTime.append(String.valueOf(_mini)+"分钟");
		}
		// Seconds appear only when the diff is under a minute, and one is added, so a refresh that
		// has just happened reads as 1 second rather than 0.
		if(_hour==0&&_mini==0&&_second>=0){
			bufferTime.append(String.valueOf(_second+1)+"秒");
		}
		bufferTime.append("前更新");
		return bufferTime.toString();
	}
	
	/**
	 * Writes the screen width, height and density into static fields of Utility, where
	 * getHeaderView reads the width.
	 */
	private void getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int i = localDisplayMetrics.widthPixels;
		int j = localDisplayMetrics.heightPixels;
		Utility.scale = this.getActivity().getResources().getDisplayMetrics().density;
		Utility.screenHeight = j;
		Utility.screenWidth = i;
	}
	
	private void getHeaderView(){
		headerView=(RelativeLayout)LayoutInflater.from(this.getActivity())
        .inflate(R.layout.xiu_item_home_ads, null);
		adsPicImgPager=(ViewPagerCustomDuration)headerView.findViewById(R.id.adsPic_pager1);
		ViewGroup.LayoutParams params = adsPicImgPager.getLayoutParams();  
		// The pager height is set to 200/900 of the screen width with integer math; for example, a
		// width of 1080 gives 216000/900 = 240 px.
		params.height = Utility.screenWidth*200/900;
		adsPicImgPager.setScrollDurationFactor(6);
		mAdapterAds=new AdsAdapter(this.getActivity().getSupportFragmentManager(),this.getActivity(),adsItems);
		adsPicImgPager.setAdapter(mAdapterAds);
	}
	
	/**
	 * Requests the ads list once; its callbacks fill the header pager and, on API 18 and below,
	 * attach the list adapter.
	 */
	private void doGetAdsTask(){
		ApiClient.getInstance().getAdsList(new ApiHandler(){

			@Override
			public void onSuccess(String response) {
				List<AdsItem> adsList=ApiData.getInstance().getAdsList(response);
				// adsItems is replaced, and the header is added, only when the reply holds at
				// least one ad; with no ads the list has no header, and rotation stops at its size
				// check.
				if(adsList.size()>0){
					adsItems=adsList;
					mAdapterAds.setAdsItems(adsItems);
					mAdapterAds.notifyDataSetChanged();
					mainListView.addHeaderView(headerView);
				}
				// On API 18 and below the adapter is set here, after any header was added; the
				// failure branch sets it too, so the list still appears without ads.
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR2){
	    			mainListView.setAdapter(mListAdapter);
	                mListAdapter.notifyDataSetChanged();
	    		}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR2){
	    			mainListView.setAdapter(mListAdapter);
	    		}
			}
		}, null);
	}	
	
}
