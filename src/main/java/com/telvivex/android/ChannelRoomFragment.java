/*
 * Shows one channel's rooms in a pull-to-refresh list that pages through a remote API 20 rooms at
 * a time. Each request goes through doGetRoomData, and the shared apiHandler answers it: page 1
 * replaces the adapter's list, while later pages append to it. Scrolling to the end asks for the
 * next page, and pulling down starts again from page 1. The fields pager, isMaxPage and loadfinish
 * are shared by the scroll listener and the handler, and they decide when another page may be
 * requested.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.adapter.HomeViewAdapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sharedpref.HomeDataKeeper;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ChannelRoomFragment extends Fragment {

	private PullToRefreshListView mPullRefreshListView;
	private ListView mainListView;
	
	private RelativeLayout mainLayout;
	private LinearLayout loadingView;
	
	private HomeViewAdapter mListAdapter;

	private ApiHandler apiHandler;
	
	private LinearLayout addPageLayout;
	/**
	 * One-based number of the page most recently requested; the handler reads it to tell a
	 * first-page response from an appended one.
	 */
	private int pager = 1;
	private int channelId = 0;
	/**
	 * Starts true, so paging is off until a first page loads; an empty later page sets it back to
	 * true to stop further requests.
	 */
	private boolean isMaxPage = true;
	/**
	 * False while a request is in flight, so scroll events cannot fire duplicate page requests.
	 */
	private boolean loadfinish = true;
	/**
	 * Time of the last successful first-page load; getLastUpdateTime measures the elapsed time
	 * from it.
	 */
	private Date refreshDate;
	
	/**
	 * The channel goes both into the field and into the arguments, so it survives when the system
	 * re-creates the fragment.
	 */
	public static ChannelRoomFragment newInstance(int postion) {
		ChannelRoomFragment f = new ChannelRoomFragment();
		f.channelId = postion;
		Bundle args = new Bundle();
		args.putInt("channelId", postion);
		f.setArguments(args);
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier call is detached from its old parent before being returned,
		// because a view can have only one parent. The early return also keeps the listeners,
		// adapter and loaded data instead of requesting again.
		if (mainLayout != null) {
			ViewGroup parent = (ViewGroup) mainLayout.getParent();
			if(parent != null) {
				parent.removeView(mainLayout);
			}
			return mainLayout;
		}
		refreshDate = new Date();
		// A fragment that the system re-creates has only its arguments: its channel is read back
		// from them.
		channelId = getArguments().getInt("channelId");
		
		// Publishes the screen size and density into Utility's static fields for other code to
		// read.
		getScreenWidth();
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.xiu2_frag_channel_room, container, false);
		loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
		
		mPullRefreshListView = (PullToRefreshListView) mainLayout.findViewById(R.id.homeItemList);
		mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());
		mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Reset The Last Updated Label
				refreshView.setLastUpdatedLabel(getLastUpdateTime());
			}
		});
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.setLastUpdatedLabel(getLastUpdateTime());
				// A refresh resets paging so that the handler replaces the whole list.
				pager = 1;
				doGetRoomData(String.valueOf(pager));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

		});

		AbsListView.OnScrollListener mPauseOnScl = new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastItemid = mainListView.getLastVisiblePosition();
				// Fires when the last visible row is the final item, for example row 20 of 21
				// items counting the footer. The 0 passed below is View.VISIBLE.
				if ((lastItemid + 1) == totalItemCount) {
					if (totalItemCount > 0) {
						if (loadfinish && !isMaxPage) {
							addPageLayout.setVisibility(0);
							pager = pager + 1;
							doGetRoomData(String.valueOf(pager));
						}
					}
				}
			}
		};
		// The actual ListView is a child of the PullToRefreshListView
		mainListView = mPullRefreshListView.getRefreshableView();
		mainListView.setOnScrollListener(mPauseOnScl);
		// Footer with a progress bar, shown only while a further page loads.
		addPageLayout = Utility.addPageProgressBarLayout(getActivity());
		mainListView.addFooterView(addPageLayout);

		mListAdapter = new HomeViewAdapter((HomeBaseActivity)getActivity());
		mainListView.setAdapter(mListAdapter);
		
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		mPullRefreshListView.setOnScrollListener(listener);
		
		apiHandler = new ApiHandler() {
			@Override
			public void onSuccess(String content) {
				loadfinish = true;
				List<Room> roomList = ApiData.getInstance().doParseRoomList(content);
				mPullRefreshListView.onRefreshComplete();

				// A page-1 success restamps the refresh time and enables paging; a later page that
				// comes back empty marks the end.
				if (pager == 1) {
					refreshDate = new Date();
					mListAdapter.setRoomList(roomList);
					mListAdapter.notifyDataSetChanged();
					isMaxPage = false;
				} else {
					addPageLayout.setVisibility(View.GONE);
					if (roomList != null && roomList.size() > 0) {
						mListAdapter.addRoomList(roomList);
						mListAdapter.notifyDataSetChanged();
						addPageLayout.setVisibility(View.GONE);
					} else {
						isMaxPage = true;
					}
				}
				addPageLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				loadfinish = true;
				mPullRefreshListView.onRefreshComplete();
				// When a request fails, page 1 falls back to the room list cached by
				// HomeDataKeeper. A later page instead rolls pager back, so the next scroll
				// retries that same page.
				List<Room> roomList = ApiData.getInstance().doParseRoomList(HomeDataKeeper.getHomeData(getActivity()));
				if(pager == 1) {
					mListAdapter.setRoomList(roomList);
				}else{
					pager = pager - 1;
				}
				mListAdapter.notifyDataSetChanged();
				addPageLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				Utility.closeProgressDialog();
			}
		};
		doGetRoomData("1");
		return mainLayout;
	}

	/**
	 * Clears loadfinish before sending; both handler callbacks set it again.
	 */
	private void doGetRoomData(String pageNo) {
		loadfinish = false;
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		pas.put("pageSize", "20");
		pas.put("channelId", String.valueOf(channelId));
		ApiClient.getInstance().getLivingRoomChannel(apiHandler, pas);
	}
		
	/**
	 * Splits the elapsed milliseconds into hours, minutes and seconds. 3,725,000 ms gives 1 hour
	 * and 2 minutes, and seconds are dropped, giving "1小时2分钟前更新". 4,500 ms gives "5秒前更新".
	 */
	private String getLastUpdateTime() {
		Date _now = new Date();
		long diff = _now.getTime() - refreshDate.getTime();

		StringBuffer bufferTime = new StringBuffer();
		long _hour = diff / (60 * 60 * 1000);
		long _mini = (diff % (60 * 60 * 1000)) / (60 * 1000);
		long _second = (diff % (60 * 1000)) / 1000;

		if (_hour > 0) {
			bufferTime.append(String.valueOf(_hour) + "小时");
		}
		if (_mini > 0) {
			bufferTime.append(String.valueOf(_mini) + "分钟");
		}

		// Seconds are shown only under a minute, and one is added so that a fresh refresh never
		// reads zero.
		if (_hour == 0 && _mini == 0 && _second >= 0) {
			bufferTime.append(String.valueOf((1 + _second)) + "秒");
		}

		bufferTime.append("前更新");
		return bufferTime.toString();

	}

	private void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		Utility.scale = getActivity().getResources().getDisplayMetrics().density;
		Utility.screenHeight = screenHeight;
		Utility.screenWidth = screenWidth;
	}
}
