/*
 * Shows one page of rooms in a pull-to-refresh ListView. Position 0 loads recommended live rooms
 * under an auto-advancing ad banner, and other positions load the rooms the current user follows.
 * The position comes from newInstance's arguments and picks which ApiHandler and API call
 * doGetRoomData uses. Both handlers fill the shared HomeViewAdapter, replacing its rooms when
 * pullType is 0 and appending them when it is 1, then hide the loading views. Handler h moves the
 * banner every 5 seconds between onResume and onStop, and position 3 also reloads on onResume and
 * reFresh.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.android.adapter.AdsAdapter;
import com.telvivex.sdk.adapter.HomeViewAdapter;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.AdsItem;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sharedpref.HomeDataKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.ViewPagerCustomDuration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeRoomFragment extends Fragment {
	private int pullType = 0;// 0 下拉刷新 1 加载更多
	/**
	 * Page number for pageNo. A pull-down sets it back to 1, and it goes up by one when the last
	 * item becomes visible.
	 */
	private int pager = 1;
	private int pagerPostion =0;
	private ListView mainListView;
	private PullToRefreshListView mPullRefreshListView;
	private HomeViewAdapter mListAdapter;
	/**
	 * Time of the last load that had data, used by getLastUpdateTime to build the pull label.
	 */
	private Date refreshDate;
	private RelativeLayout mainLayout;
	private LinearLayout addPageLayout;
	private LinearLayout loadingView;
	private ViewPagerCustomDuration adsPicImgPager;
	private ImageView noAttImageView;
	private AdsAdapter mAdapterAds;
	private List <AdsItem> adsItems = new ArrayList<AdsItem>();
	private RelativeLayout headerView; 
	private HomeNewActivity instance;
	private ApiHandler apiHandler,attentionsHandler;
	private AttOnlineInterface attOnlineInterface;
	private Handler h = new Handler();
	
	/**
	 * Moves the banner forward one page with animation and posts itself again 5000 ms later. With
	 * zero or one ad it does not post again, so the loop stops until onResume starts it once more.
	 */
	private Runnable animateViewPager = new Runnable(){
		public void run() {
			if(adsItems.size()>1){
				adsPicImgPager.setCurrentItem(adsPicImgPager.getCurrentItem()  + 1, true);
				h.postDelayed(animateViewPager, 5000);	
			}
			
        }
    };
	
	
	/**
	 * The position is stored in the arguments as well as the field, because a fragment the system
	 * recreates keeps only its arguments, and onCreateView reads the position back from them.
	 */
	public static HomeRoomFragment newInstance(String text, int postion) {
		HomeRoomFragment f = new HomeRoomFragment();
		 f.pagerPostion = postion;
		Bundle args = new Bundle();
		args.putInt("position", postion);
		f.setArguments(args);
	    return f;
	 }
	
	
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(mainLayout != null) {
			final ViewGroup parent = (ViewGroup) mainLayout.getParent();
	        if (parent != null) {
	            parent.removeView(mainLayout);
	        }
		}else {
			if(getArguments() != null){
				pagerPostion = getArguments().getInt("position", 0);
			}
			instance = (HomeNewActivity)getActivity();
			attOnlineInterface = (AttOnlineInterface)getActivity();
			refreshDate = new Date();
			// Must run before getHeaderView, which sizes the banner from Utility.screenWidth set
			// here.
			getScreenWidth();
			mainLayout = (RelativeLayout) inflater.inflate(R.layout.xiu2_frag_home_room,container,false);
			
			ImageButton searchBtn =  (ImageButton)mainLayout.findViewById(R.id.nav_left_btn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(instance,  SearchActivity.class);
					instance.startActivity(intent);
				}
			});
			
			ImageButton onlineBtn =  (ImageButton)mainLayout.findViewById(R.id.nav_right_btn);
			onlineBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					attOnlineInterface.popAttOnlineFragment();
				}
			});
			
			loadingView = (LinearLayout)mainLayout.findViewById(R.id.loading_view);

			mPullRefreshListView = (PullToRefreshListView) mainLayout.findViewById(R.id.homeItemList);
			mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());
			mPullRefreshListView.setOnPullEventListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener<ListView>() {
				@Override
				public void onPullEvent(
						PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
						PullToRefreshBase.Mode direction) {
					refreshView.setLastUpdatedLabel(getLastUpdateTime());
				}
			});
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					refreshView.setLastUpdatedLabel(getLastUpdateTime());
					// A pull-down always replaces the list with page 1.
					pullType = 0;
					pager = 1;
					doGetRoomData(String.valueOf(pager));
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {

				}
			});

			//加载更多
			mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {

					// Switches the handlers to append mode for the next response.
					pullType = 1;
					pager = pager + 1;
					mListAdapter.notifyDataSetChanged();

				}
			});
			
			mainListView = mPullRefreshListView.getRefreshableView();
			// The footer progress layout is added before any setAdapter call on this list.
			addPageLayout = Utility.addPageProgressBarLayout(getActivity());
			mainListView.addFooterView(addPageLayout);

			
			//广告页
			if(pagerPostion ==0){
				getHeaderView();
				//获取广告列表
				doGetAdsTask();
			}

			mListAdapter = new HomeViewAdapter((HomeBaseActivity)getActivity());
			// On API 18 and below the adapter for position 0 is set in doGetAdsTask, after the ad
			// header is added. Those platforms require headers to be added before setAdapter.
			if(pagerPostion !=0 || Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
				mainListView.setAdapter(mListAdapter);
			}
			// The two true flags make the image loader pause while the list is scrolled and while
			// it is flung.
			PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
					true, true);
			mPullRefreshListView.setOnScrollListener(listener);
						
			apiHandler =new ApiHandler(){
				@Override
				public void onSuccess(String content) {
					ApiData.getInstance().doGetInfoListSize(content);
					List<Room> roomList = ApiData.getInstance().doParseRoomList(content);
					mPullRefreshListView.onRefreshComplete();
					// Only a non-empty room list is cached in HomeDataKeeper and updates
					// refreshDate. The else branch parses the same content again and applies it
					// without caching.
					if(roomList!=null && roomList.size()>0){
						HomeDataKeeper.keepHomeData(getActivity(), content);
						refreshDate = new Date();
						if(pullType==0){
							mListAdapter.setRoomList(roomList);
						}else{
							mListAdapter.addRoomList(roomList);
						}
						mListAdapter.notifyDataSetChanged();
					}else{
						roomList = ApiData.getInstance().
								doParseRoomList(content);
						if(pullType==0){
							mListAdapter.setRoomList(roomList);
						}else{
							mListAdapter.addRoomList(roomList);
						}
						mListAdapter.notifyDataSetChanged();
					}
					// Both the footer progress and the full loading view are hidden after every
					// response, whether or not it had rooms.
					addPageLayout.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
				}
				@Override
		    	public void onFailure(java.lang.Throwable error, String content) {
					mPullRefreshListView.onRefreshComplete();
					// On failure the last cached home data is shown instead; with pullType 1 it is
					// appended to the rooms already in the list.
					List<Room> roomList = ApiData.getInstance().
							doParseRoomList(HomeDataKeeper.getHomeData(getActivity()));
					if(pullType==0){
						mListAdapter.setRoomList(roomList);
					}else{
						mListAdapter.addRoomList(roomList);
					}
					mListAdapter.notifyDataSetChanged();
					addPageLayout.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					Utility.closeProgressDialog();
		    	}
			};
			//关注列表
			attentionsHandler  =new ApiHandler(){
				@Override
				public void onSuccess(String content) {
					ApiData.getInstance().doGetInfoListSize(content);
					List<Room> roomList = ApiData.getInstance().getAttentions(content);
					mPullRefreshListView.onRefreshComplete();
					
					// A non-empty list is shown and the tip is hidden. An empty list on a refresh
					// clears the adapter and shows a tip image chosen by Utility.IS_LOGIN. A null
					// list, or an empty one while loading more, leaves the list unchanged.
					if(roomList!=null && roomList.size()>0){
						refreshDate = new Date();
						if(pullType==0){
							mListAdapter.setRoomList(roomList);
						}else{
							mListAdapter.addRoomList(roomList);
						}
						mListAdapter.notifyDataSetChanged();
						noAttImageView.setVisibility(View.GONE);
					}else if(roomList!=null && pullType==0){
						refreshDate = new Date();
						noAttImageView.setVisibility(View.VISIBLE);
						if(Utility.IS_LOGIN){
							noAttImageView.setImageResource(R.drawable.xiu_att_tips);
						}else{
							noAttImageView.setImageResource(R.drawable.xiu_att_tips2);
						}
						mListAdapter.setRoomList(roomList);
						mListAdapter.notifyDataSetChanged();
					}
					addPageLayout.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
				}
			};
			// The first load asks for page 1 while pullType still has its initial value 0.
			doGetRoomData("1");
			
			noAttImageView = (ImageView)mainLayout.findViewById(R.id.no_att_tips);
		}
		return  (RelativeLayout)mainLayout;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Position 3 loads its list again from page 1 each time it resumes, and reFresh below does
		// the same on request.
		if(pagerPostion ==3){
			pullType = 0;
		    doGetRoomData("1");
		    
		}
		if(pagerPostion ==0){
			// Starts the banner loop, and onStop removes it so no callback runs while the fragment
			// is stopped.
			h.postDelayed(animateViewPager, 5000);
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if(pagerPostion ==0){
			h.removeCallbacks(animateViewPager);
		}
	}
	
	public void reFresh(){
		if(pagerPostion ==3){
			pullType = 0;
		    doGetRoomData("1");
		    
		}
	}
	
	private void doGetRoomData(String pro){
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pro);
		// Each request asks for up to 200 rooms per page.
		pas.put("pageSize", "200");
		
		if(pagerPostion == 0){
			//推荐
			ApiClient.getInstance().getLivingRoomListNew(apiHandler, pas);
		}else{
			//关注
			pas.put("userId", String.valueOf(Utility.user.getUserid()));
			pas.put("sid", "0");
			ApiClient.getInstance().getAttentions(attentionsHandler, pas);
		}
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
	

	/**
	 * Builds the label from the time since refreshDate. For a diff of 3,725,000 ms, hour is 1 and
	 * minute is 2, so only hours and minutes are shown. For 42,300 ms both are 0 and seconds shows
	 * 43, because one is added. For a negative diff the parts truncate toward zero and seconds is
	 * negative, so only the suffix is left.
	 */
	private String getLastUpdateTime() {
		java.util.Date _now = new java.util.Date();
		long diff = _now.getTime() - refreshDate.getTime();
		StringBuffer bufferTime = new StringBuffer();
		long _hour = diff / (60 * 60 * 1000);
		long _mini = (diff % (60 * 60 * 1000)) / (60 * 1000);
		long _second = (diff % (60 * 1000)) / (1000);
		if (_hour > 0) {
			bufferTime.append(String.valueOf(_hour) + "小时");
		}
		if (_mini > 0) {
			bufferTime.append(String.valueOf(_mini) + "分钟");
		}
		if (_hour == 0 && _mini == 0 && _second >= 0) {
			bufferTime.append(String.valueOf(_second + 1) + "秒");
		}
		bufferTime.append("前更新");
		return bufferTime.toString();
	}
	/**
	 * Stores screen width, height and density in the static Utility fields, where other code
	 * sizing views reads them.
	 */
	private void getScreenWidth(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		Utility.scale = this.getActivity().getResources().getDisplayMetrics().density;
		Utility.screenHeight = height;
		Utility.screenWidth = width;
	}
	
	private void getHeaderView(){
		headerView=(RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.xiu_item_home_ads, null);
		
		adsPicImgPager = (ViewPagerCustomDuration)headerView.findViewById(R.id.adsPic_pager1);
		// The width is the screen width minus 6 times Utility.getDensity, and the height keeps a
		// 900:200 ratio. For a 1080 px screen with density 3, the width is 1062 and the height is
		// 1062*200/900 = 236.
		adsPicImgPager.getLayoutParams().width = Utility.screenWidth-(int)(Utility.getDensity(getActivity())*6);
		adsPicImgPager.getLayoutParams().height = (adsPicImgPager.getLayoutParams().width*200)/900;
		adsPicImgPager.setScrollDurationFactor(6);
		// The adapter starts with the empty adsItems list, and doGetAdsTask replaces it once ads
		// arrive.
		mAdapterAds =  new AdsAdapter(getActivity().getSupportFragmentManager(),getActivity(),adsItems);
		adsPicImgPager.setAdapter(mAdapterAds);
	}
	
	
	private void doGetAdsTask(){
		ApiClient.getInstance().getAdsList(new ApiHandler(){
	    	@Override
			public void onSuccess(String content) {
	    		List <AdsItem> aList = ApiData.getInstance().getAdsList(content);
	    		// Only a non-empty ad list replaces adsItems and adds the header. With no ads the
	    		// banner stays out of the list, and animateViewPager stops on its first run.
	    		if(aList.size()>0){
	    			adsItems = aList;
	    			mAdapterAds.setAdsItems(adsItems);
	    			mAdapterAds.notifyDataSetChanged();
	    			mainListView.addHeaderView(headerView);
	    		}
		    	
	    		// On API 18 and below the adapter is set here, after the header is added, even
	    		// when no ads came back.
	    		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR2){
	    			mainListView.setAdapter(mListAdapter);
					mListAdapter.notifyDataSetChanged();
				}
			}
	    	@Override
			public void onFailure(Throwable error, String content) {
	    		// On failure the adapter is still set on these platforms so the rooms can appear
	    		// without a banner.
	    		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR2){
	    			mainListView.setAdapter(mListAdapter);
				}
			}
	   }, null);
	}
}
