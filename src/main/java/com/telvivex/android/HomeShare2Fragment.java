/*
 * Shows the current user's shares in a pull-to-refresh list, loaded ten at a time. onCreateView
 * builds the view once and keeps it in mainLayout, sets the adapter, and ends by requesting page 1
 * through doGetShareData. Every page reply goes to the shared apiHandler, which reads pager to
 * replace the list on page 1 or to append a later page. loadfinish and isMaxPage gate the scroll
 * listener, so a next-page request starts only when none is pending and the previous page was not
 * empty.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.adapter.HomeShareView2Adapter;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeShare2Fragment extends Fragment {
	
	/**
	 * Page number of the latest share request; the reply handler treats 1 as a full reload and any
	 * larger value as an appended page.
	 */
	private int pager=1;
	private RelativeLayout mainLayout;
	private LinearLayout loadingView;
	private PullToRefreshListView mPullRefreshListView;
	private HomeShareView2Adapter mListAdapter;
	private ApiHandler apiHandler;
	private Date refreshDate;
	private ListView mainListView;
	private LinearLayout addPageLayout;
	private AttOnlineInterface attOnlineInterface;
	
	/**
	 * Starts true, so no next page is requested until page 1 succeeds; it becomes true again when
	 * a later page comes back null or empty.
	 */
	private boolean isMaxPage=true;
	/**
	 * Cleared by doGetShareData and set again when the reply arrives; onFailure also steps a
	 * later page back, so scrolling requests it again.
	 */
	private boolean loadfinish=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout built on the first call is reused; it is detached from its previous parent
		// first, because a view can have only one parent.
		if(mainLayout!=null){
    		ViewGroup parent = (ViewGroup) mainLayout.getParent();
    	    if (parent != null) {
    	        parent.removeView(mainLayout);
    	    }
            return mainLayout;
    	}else{
    		// The host activity must implement AttOnlineInterface, or this cast throws
    		// ClassCastException.
    		attOnlineInterface=(AttOnlineInterface)this.getActivity();
    		refreshDate=new Date();
    		// Stores the screen width, height and density in Utility's static fields before the
    		// layout is inflated.
    		getScreenWidth();
    		mainLayout = (RelativeLayout)inflater.inflate(R.layout.xiu2_frag_home_share, container, false);
            
    		ImageButton searchBtn = (ImageButton) mainLayout.findViewById(R.id.nav_left_btn);
    		searchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(HomeShare2Fragment.this.getActivity(), ShareSearchActivity.class);
					HomeShare2Fragment.this.getActivity().startActivity(intent);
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
            mPullRefreshListView = (PullToRefreshListView) mainLayout.findViewById(R.id.homeShareList);
            mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());
            mPullRefreshListView
					.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
						@Override
						public void onPullEvent(
								PullToRefreshBase<ListView> refreshView,
								PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
							refreshView.setLastUpdatedLabel(getLastUpdateTime());
						}
					});

			// Set a listener to be invoked when the list should be refreshed.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
              @Override
              public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.setLastUpdatedLabel(getLastUpdateTime());
                // A pull-down resets to page 1, so the reply replaces the whole list.
                pager=1;
                doGetShareData(String.valueOf(pager));
              }
              @Override
              public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
          				
              }
            });
            
            mainListView=mPullRefreshListView.getRefreshableView();
            mainListView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves every touch to the list's own scrolling and click
					// handling.
					return false;
				}
			});
            mainListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							int lastItemid = mainListView.getLastVisiblePosition();
							// The next page is requested only when the last row, footer included,
							// is visible; for example, 11 rows with position 10 visible and no
							// request pending raise pager and fetch the next page.
							if (lastItemid + 1 == totalItemCount) {
								if (totalItemCount > 0 && loadfinish && !isMaxPage) {
									addPageLayout.setVisibility(View.VISIBLE);
									pager++;
									doGetShareData(String.valueOf(pager));
								}
							}
                		}
      		});
            
            // The footer progress row is added before setAdapter and is shown only while a later
            // page is loading.
            addPageLayout=Utility.addPageProgressBarLayout(this.getActivity());
    		mainListView.addFooterView(addPageLayout);
            
    		mListAdapter=new HomeShareView2Adapter((HomeBaseActivity)this.getActivity());
    		mainListView.setAdapter(mListAdapter);
            
            apiHandler=new ApiHandler(){
            	@Override
				public void onSuccess(String response) {
            		loadingView.setVisibility(View.GONE);
            		loadfinish=true;
            		List<ShareBo> shareBoList=ApiData.getInstance().doParseUserBoList(response);
					mPullRefreshListView.onRefreshComplete();
					loadingView.setVisibility(View.GONE);
        			// Page 1 replaces the list, resets refreshDate and enables paging; a later
        			// page is appended only when it holds shares.
        			if(pager==1){
        				refreshDate=new Date();
            			mListAdapter.setShareBoList(shareBoList);
            			mListAdapter.notifyDataSetChanged();
            			isMaxPage=false;
    				}else{
    					addPageLayout.setVisibility(View.GONE);
                		if(shareBoList!=null&&shareBoList.size()>0){
                			mListAdapter.addShareBoList(shareBoList);
                			mListAdapter.notifyDataSetChanged();
                			addPageLayout.setVisibility(View.GONE);
                		}else{
                			isMaxPage=true;
                		}
    				}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					loadfinish=true;
					// A failed later page steps pager back, so the next scroll to the bottom asks
					// for the same page again; a failed page 1 leaves the list and pager
					// unchanged.
					if(pager>1){
						pager--;
						addPageLayout.setVisibility(View.GONE);
					}
					mPullRefreshListView.onRefreshComplete();
					Utility.closeProgressDialog();
				}};
				
			doGetShareData("1");
    	}
		return mainLayout;
	}
	
	/**
	 * Sends one request for pageNo with 10 shares per page; the reply goes to apiHandler, so this
	 * must not run before onCreateView has created the handler.
	 */
	private void doGetShareData(String pageNo){
		loadfinish=false;
		Map<String, String> pas=new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		pas.put("pageSize", "10");
		// Utility.user must be set before this runs, because its id is sent with every request.
		pas.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getShareList(apiHandler, pas);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void showLoadingView(){
    	loadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideLoadingView(){
		loadingView.setVisibility(View.GONE);
	}	
	
	/**
	 * Builds the elapsed-time label from refreshDate; for example, 125000 ms gives 2 minutes, and
	 * 800 ms gives 1 second, because seconds are counted plus one.
	 */
	private String getLastUpdateTime(){
		Date _now=new Date();
		long diff=_now.getTime()-refreshDate.getTime();
		StringBuffer bufferTime=new StringBuffer();
		long _hour=diff/(60*60*1000);
		long _mini=(diff%(60*60*1000))/(60*1000);
		long _second=(diff%(60*1000))/(1000);
		if(_hour>0){
			bufferTime.append(String.valueOf(_hour)+"小时");
		}
		if(_mini>0){
			bufferTime.append(String.valueOf(_mini)+"分钟");
		}
		// Seconds are added only when hours and minutes are both zero, so a label of an hour or
		// more never shows seconds.
		if(_hour==0&&_mini==0&&_second>=0){
			bufferTime.append(String.valueOf(_second+1)+"秒");
		}
		bufferTime.append("前更新");
		return bufferTime.toString();
	}
	
	private void getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int i = localDisplayMetrics.widthPixels;
		int j = localDisplayMetrics.heightPixels;
		Utility.scale = this.getActivity().getResources().getDisplayMetrics().density;
		Utility.screenHeight = j;
		Utility.screenWidth = i;
	}
}
