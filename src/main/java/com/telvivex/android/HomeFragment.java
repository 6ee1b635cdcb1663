/*
 * Hosts the home screen: a pull-to-refresh list of live rooms fetched page by page, an
 * auto-advancing ads banner, buttons that open the host activity's side menus, and a one-time help
 * overlay. onCreateView wires every view and listener, creates one shared ApiHandler and fires the
 * first page and ads requests. pullType and pager are shared state: each list request sets them
 * before calling doGetData, and onSuccess reads pullType to decide whether to replace or append
 * rows. The auto-advance runnable is posted in onResume and removed in onStop or when the banner
 * is closed. setChnlId and setPager let the host change what the next request asks for.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.android.adapter.AdsAdapter;
import com.telvivex.sdk.views.ViewPagerCustomDuration;
import com.telvivex.sdk.adapter.HomeViewAdapter;
import com.telvivex.sdk.dal.AdsItem;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.sqllite.RoomTableManager;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  首页框架
 */
public class HomeFragment extends Fragment {

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private TextView homeTitleText;
	private PullToRefreshListView mPullRefreshListView;
	private HomeViewAdapter mListAdapter;
	private int pullType = 0; // 0下拉，1上拉
	/**
	 * Number of the last requested page. It is reset to 1 on pull-down and incremented before each
	 * append request.
	 */
	private int pager = 1;
	/**
	 * groupId 1 selects getLivingRoomListNew; any other value selects getLivingRoomList filtered
	 * by chnlId.
	 */
	private int groupId = 1;
	private int childId = -1;
	private int chnlId = -1;
	
	private ListView mainListView;
	private RelativeLayout mainLayout;
	private ApiHandler apiHandler;
	private LinearLayout loadingView;
	private LinearLayout addPageLayout;
	/**
	 * Time of the last load that returned rows; getLastUpdateTime measures elapsed time from here.
	 */
	private Date refreshDate;
	
	private AdsAdapter mAdapter;
	private ViewPagerCustomDuration adsPicImgPager;
	private ImageView closeImg;
	private RelativeLayout adsLay;
	/**
	 * Starts empty so the ads adapter and the auto-advance size check have a list before the ads
	 * request returns. doGetAdsTask later replaces the reference.
	 */
	private List<AdsItem> adsItems = new ArrayList<AdsItem>();
	private RelativeLayout firstLay;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		refreshDate = new Date();				
		mainLayout = (RelativeLayout)inflater.inflate(R.layout.activity_home, null);
		loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
		
		leftBtn =  (ImageButton)mainLayout.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Assumes the host activity is a HomeActivity; the cast fails otherwise.
				HomeActivity activity = (HomeActivity)getActivity();
				activity.showLeftMenu();
			}
			
		});
		homeTitleText =  (TextView)mainLayout.findViewById(R.id.home_tag_title);
		rightBtn =  (ImageButton)mainLayout.findViewById(R.id.nav_right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HomeActivity activity = (HomeActivity)getActivity();
				activity.showRightMenu();
			}
			
		});
		
		adsLay = (RelativeLayout) mainLayout.findViewById(R.id.home_ads_lay);
		adsPicImgPager = (ViewPagerCustomDuration) mainLayout.findViewById(R.id.adsPic_pager);
		// Banner width is screen width minus 6 dp, and its height keeps a 6:1 ratio. For example,
		// a 1080 px screen at density 3 gives width 1062 and height 1062*100/600 = 177.
		int picWidth = Utility.screenWidth - (int)(6 * Utility.getDensity(getActivity()));
		adsPicImgPager.getLayoutParams().width = picWidth;
		adsPicImgPager.getLayoutParams().height = (adsPicImgPager.getLayoutParams().width * 100) / 600;
		adsPicImgPager.setScrollDurationFactor(6);
		mAdapter = new AdsAdapter(getChildFragmentManager(), getActivity(), adsItems);
		adsPicImgPager.setAdapter(mAdapter);
		closeImg = (ImageView) mainLayout.findViewById(R.id.ads_close);
		closeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adsLay.setVisibility(View.GONE);
				// Cancels the pending auto-advance so the hidden pager stops being scrolled.
				h.removeCallbacks(animateViewPager);
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) mainLayout.findViewById(R.id.homeItemList);	
		mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());
		mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>(){

			@Override
			public void onPullEvent(
					PullToRefreshBase<ListView> refreshView,
					com.handmark.pulltorefresh.library.PullToRefreshBase.State state,
					com.handmark.pulltorefresh.library.PullToRefreshBase.Mode direction) {
				refreshView.setLastUpdatedLabel(getLastUpdateTime());
			}
			
		});

		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(getLastUpdateTime());
				// Pull-down restarts at page 1, and pullType 0 makes onSuccess replace the list.
				pullType = 0;
				pager = 1;
				doGetData(String.valueOf(pager));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page, and pullType 1 makes onSuccess append it.
				pullType = 1;
				pager += 1;
				doGetData(String.valueOf(pager));
			}

		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The footer progress view doubles as an in-flight flag. While it is visible a
				// page load is pending, so reaching the bottom again does not request another
				// page; both handler callbacks hide it.
				if(addPageLayout.getVisibility() == View.VISIBLE){
					return;
				}
				pullType = 1;
				pager += 1;
				addPageLayout.setVisibility(View.VISIBLE);
				doGetData(String.valueOf(pager));
				
			}
		});
		
		
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});		
		mainListView = mPullRefreshListView.getRefreshableView();			
		addPageLayout = Utility.addPageProgressBarLayout(getActivity());
		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		mainListView.addFooterView(addPageLayout);
		mListAdapter = new HomeViewAdapter((HomeActivity)getActivity());	
		mainListView.setAdapter(mListAdapter);				
		apiHandler = new ApiHandler() {

			@Override
			public void onFailure(Throwable error, String content) {	
				// Responses that arrive after the fragment has detached are ignored.
				if(getActivity() == null){
					return;
				}
				Utility.showToast(getActivity(), "网络不给力!", Gravity.BOTTOM);
				mPullRefreshListView.onRefreshComplete();
				addPageLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				// The break makes this loop run at most once. It falls back to locally stored
				// history rooms only when the list is still empty, so rows that are already shown
				// are kept when a refresh fails.
				while(mListAdapter.getRoomList() == null || mListAdapter.getRoomList().size() == 0){
					RoomTableManager roomDb = RoomTableManager.getInstance(getActivity().getApplicationContext());
					List<Room> roomList = roomDb.getHistoryRoom();
					if(roomList != null && roomList.size()>0){
						mListAdapter.setRoomList(roomList);
						mListAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			@Override
			public void onSuccess(String response) {
				List<Room> roomList = ApiData.getInstance().doParseRoomList(response);						
				// Called even for an empty result so the pull header always closes.
				mPullRefreshListView.onRefreshComplete();
				// An empty or unparsed page leaves the rows and refreshDate unchanged.
				if(roomList != null && roomList.size()>0){
					refreshDate = new Date();
					if(pullType == 0){
						mListAdapter.setRoomList(roomList);
					}else{
						mListAdapter.addRoomList(roomList);
					}
					mListAdapter.notifyDataSetChanged();
				}
				addPageLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}		
		};
		
		// pullType still holds its initial 0 here, so this first page replaces the list.
		doGetData("1");	
		int use_count = AppInfoKeeper.getAppLoginNum(getActivity());				
		// A stored login count of 0 shows the help overlay. Tapping it stores 1, so the overlay is
		// not shown again.
		if(use_count == 0){
			firstLay =  (RelativeLayout)mainLayout.findViewById(R.id.first_layout);	
			firstLay.setVisibility(View.VISIBLE);
			firstLay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					firstLay.setVisibility(View.GONE);
					AppInfoKeeper.setAppLoginNum(getActivity(), 1);
				}
			});
		}	
		doGetAdsTask();
		return mainLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Auto-advance first fires 5 seconds after each resume and is cancelled in onStop.
		h.postDelayed(animateViewPager, 5000);
	}
	
	@Override
	public void onStop() {
		super.onStop();
			h.removeCallbacks(animateViewPager);
	}
	
	private Handler h = new Handler();
	private Runnable animateViewPager = new Runnable() {
		public void run() {
			// Advances one page and reposts itself every 5 seconds only while there are at least
			// two ads. With zero or one ad the chain ends until the next onResume posts it again.
			if (adsItems.size() > 1) {
				adsPicImgPager.setCurrentItem(adsPicImgPager.getCurrentItem()+1, true);
				h.postDelayed(this, 5000);
			}
		}
	};
	
	/**
	 * Splits the milliseconds elapsed since refreshDate into hours, minutes and seconds, and shows
	 * seconds only when hours and minutes are both zero, adding one to them. For example, a diff
	 * of 3,725,000 ms gives 1 hour 2 minutes, and a diff of 4,000 ms gives 5 seconds.
	 */
	private String getLastUpdateTime(){
		Date _now = new Date();		
		long diff = _now.getTime() - refreshDate.getTime();
		StringBuffer bufferTime = new StringBuffer();		
		long _hour = diff / (1000 * 60 * 60);
		long _mini = diff % (1000 * 60 * 60) / (1000 * 60);
		long _second = diff % (1000 * 60) / (1000);		
		if(_hour > 0){
			bufferTime.append(String.valueOf(_hour)+"小时");
		}
		if(_mini > 0){
			bufferTime.append(String.valueOf(_mini)+"分钟");
		}
		if((_hour == 0)&&(_mini == 0)&&(_second >= 0)){
			bufferTime.append(String.valueOf((_second+1))+"秒");
		}
		bufferTime.append("前更新");
		return bufferTime.toString();
	}
	
	private void doGetData(String pageNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", pageNo);
		// Each page requests 20 rooms.
		params.put("pageSize", "20");
		if(groupId == 1){
			ApiClient.getInstance().getLivingRoomListNew(apiHandler, params);
		}else{
			params.put("channelId", String.valueOf(chnlId));
			ApiClient.getInstance().getLivingRoomList(apiHandler, params);
		}		
	}
	
	private void doGetAdsTask() {
		ApiClient.getInstance().getAdsList(new ApiHandler(){
			
			@Override
			public void onSuccess(String response) {
				List<AdsItem> adsList = ApiData.getInstance().getAdsList(response);
				// Only a non-empty ads list replaces the current one and reveals the banner;
				// otherwise nothing changes.
				if(adsList.size() > 0){
					adsItems = adsList;
					mAdapter.setAdsItems(adsItems);
					mAdapter.notifyDataSetChanged();
					adsLay.setVisibility(View.VISIBLE);
				}
			}
		}, null);
	}
	
	public void showLoadingView(){
		loadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideLoadingView(){
		loadingView.setVisibility(View.GONE);
	}
	
	public void setTitleText(String titleText){
		homeTitleText.setText(titleText);
	}
	
	public HomeViewAdapter getmListAdapter() {
		// Fetching the adapter also resets refreshDate, so the last-updated label counts from this
		// call.
		refreshDate = new Date();
		return mListAdapter;
	}
	
	/**
	 * Only stores the ids; the next doGetData call uses them and nothing is fetched here.
	 */
	public void setChnlId(int groupId,int childId,int chnlId){
		this.groupId = groupId;
		this.childId = childId;
		this.chnlId = chnlId;
	}
	
	public void setPager(int pager){
		this.pager = pager;
	}
}
