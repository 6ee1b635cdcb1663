/*
 * Shows one page of a home pager as a pull-to-refresh grid of rooms, with the position given to
 * newInstance choosing what is loaded: 0 the living room list, 1 the current user's followed rooms
 * through a separate handler, any other value one fixed channel. Replies are parsed by ApiData and
 * either replace or extend the adapter's rooms depending on pullType, which the pull and scroll
 * listeners set before the request. The adapter then shows as many pages of those rooms as pager
 * says. refreshDate is reset on each non-empty reply and drives the "last updated" label.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvivex.sdk.adapter.HomeView2Adapter;
import com.telvivex.sdk.adapter.HomeViewAdapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.ImageTask;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePagerFragm extends Fragment {
	private PullToRefreshGridView mPullRefreshGridView;
	private HomeView2Adapter mListAdapter;
	private ApiHandler apiHandler;
	private ApiHandler attentionsHandler;
	private LinearLayout loadingView;
	private GridView mGridView;
	// APP界面容器
	private RelativeLayout mainLayout;
	private Date refreshDate;
	/**
	 * 0 makes the handlers replace the adapter's rooms with the reply, 1 makes them append it.
	 */
	private int pullType = 0;
	/**
	 * Page count handed to showPager: starts at 1, goes back to 1 on pull-down, and rises by one
	 * on each pull-up or last-item event.
	 */
	private int pager = 1;
	/**
	 * Chooses the request in doGetRoomData; only position 1 also reloads in onResume and reFresh.
	 */
	private int pagerPostion = 0;
	private ImageView noAttImageView;

	/**
	 * The position is kept both in the field and in the arguments, so it is set before
	 * onCreateView runs and can still be read after the system re-creates the fragment.
	 */
	public static HomePagerFragm newInstance(String content, int postion) {
		HomePagerFragm fragment = new HomePagerFragm();
		fragment.pagerPostion = postion;
		Bundle args = new Bundle();
		args.putInt("postion", postion);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// refreshDate must be set before the first setLastUpdatedLabel, because getLastUpdateTime
		// reads it to build the first label.
		refreshDate = new Date();
		// A fragment that the system re-creates has only its arguments: the list it loads is read
		// back from them.
		pagerPostion = getArguments().getInt("postion");
		// Writes display size and density into Utility fields; getActivity must be non-null, which
		// holds while the fragment is attached.
		getScreenWidth();
		mainLayout = (RelativeLayout) inflater.inflate(
				R.layout.xiu_frag_home_pager2, container, false);
		loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
		mPullRefreshGridView = (PullToRefreshGridView) mainLayout
				.findViewById(R.id.homeItemGrid);
		mPullRefreshGridView.setLastUpdatedLabel(getLastUpdateTime());
		mPullRefreshGridView
				.setOnPullEventListener(new OnPullEventListener<GridView>() {

					public void onPullEvent(
							PullToRefreshBase<GridView> refreshView,
							State state, Mode direction) {
						// Rebuilding the label on every pull event keeps the shown elapsed time
						// current rather than frozen at view creation.
						refreshView.setLastUpdatedLabel(getLastUpdateTime());
					}

				});
		mPullRefreshGridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 下拉刷新
						refreshView.setLastUpdatedLabel(getLastUpdateTime());
						// pullType 0 makes the reply replace the list, and apiHandler or
						// attentionsHandler calls onRefreshComplete when it arrives.
						pullType = 0;
						pager = 1;
						mListAdapter.showPager(pager);
						doGetRoomData(String.valueOf(pager));
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						pullType = 1;
						// A pull-up sends no request. It only raises the page count the adapter
						// shows out of rooms already loaded, and a pull-down resets that count to
						// 1. No reply will end the refresh, so it ends here.
						pager++;
						mListAdapter.showPager(pager);
						mListAdapter.notifyDataSetChanged();
						refreshView.onRefreshComplete();
					}

				});
		mPullRefreshGridView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					// Same page step as a pull-up, but no refresh was started, so nothing is
					// completed here; each time the last item becomes visible, one more page is
					// shown.
					public void onLastItemVisible() {
						// 触发滑动到底部更多列表

						pullType = 1;
						pager++;
						mListAdapter.showPager(pager);
						mListAdapter.notifyDataSetChanged();
					}
				});

		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					ImageTask.getInstance(getActivity()).unlock();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageTask.getInstance(getActivity()).lock();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					ImageTask.getInstance(getActivity()).lock();
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mListAdapter = new HomeView2Adapter(getActivity());
		mGridView.setAdapter(mListAdapter);
		apiHandler = new ApiHandler() {
			public void onSuccess(String content) {
				ApiData.getInstance().doGetInfoListSize(content);
				List<Room> roomlist = ApiData.getInstance().doParseRoomList(
						content);
				// The refresh is ended before the list is checked, so the spinner stops even when
				// the reply is empty or unparsable; such a reply leaves the current rooms and
				// refreshDate unchanged.
				mPullRefreshGridView.onRefreshComplete();
				if (roomlist != null && roomlist.size() > 0) {
					refreshDate = new Date();
					if (pullType == 0) {
						mListAdapter.setRoomList(roomlist);
					} else {
						mListAdapter.addRoomList(roomlist);
					}
					mListAdapter.showPager(pager);
					mListAdapter.notifyDataSetChanged();
				}
				loadingView.setVisibility(View.GONE);
				if (mListAdapter.getRoomList() != null) {
					mListAdapter.getRoomList().size();

				}
			}
		};
		// On a non-empty list this works like apiHandler and hides the tip image. An empty but
		// non-null list on a replacing load clears the grid and shows the tip, using xiu_att_tips
		// when logged in and xiu_att_tips2 otherwise. An empty list on an appending load changes
		// nothing, and a null list only hides the loading view.
		attentionsHandler = new ApiHandler() {
			public void onSuccess(String content) {
				ApiData.getInstance().doGetInfoListSize(content);
				List<Room> mAttentionlist = ApiData.getInstance()
						.getAttentions(content);
				mPullRefreshGridView.onRefreshComplete();
				if (mAttentionlist != null && mAttentionlist.size() > 0) {
					refreshDate = new Date();
					if (pullType == 0) {
						mListAdapter.setRoomList(mAttentionlist);
					} else {
						mListAdapter.addRoomList(mAttentionlist);
					}
					mListAdapter.showPager(pager);
					mListAdapter.notifyDataSetChanged();
					noAttImageView.setVisibility(View.GONE);

				} else {
					if (mAttentionlist != null) {
						if (pullType == 0) {
							refreshDate = new Date();
							noAttImageView.setVisibility(View.VISIBLE);
							if(Utility.IS_LOGIN){
								noAttImageView.setImageResource(R.drawable.xiu_att_tips);
							}else{
								noAttImageView.setImageResource(R.drawable.xiu_att_tips2);
							}
							mListAdapter.setRoomList(mAttentionlist);
							mListAdapter.showPager(pager);
							mListAdapter.notifyDataSetChanged();
						}
					}
				}
				loadingView.setVisibility(View.GONE);
			}
		};
		doGetRoomData("1");
		noAttImageView = (ImageView) mainLayout.findViewById(R.id.no_att_tips);
		noAttImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				// Tapping the tip opens LoginActivity only for a user who is not logged in;
				// otherwise the tap does nothing.
				if(!Utility.IS_LOGIN){
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		return mainLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so the first showing of position 1 sends two page-1
		// requests: one from onCreateView and one from here.
		if (pagerPostion == 1) {
			pullType = 0;
			doGetRoomData("1");
		}
	}

	/**
	 * Same reload as onResume, for callers outside the fragment; other positions ignore it.
	 */
	public void reFresh() {
		if (pagerPostion == 1) {
			pullType = 0;
			doGetRoomData("1");
		}
	}

	/**
	 * pageSize 30000 asks for up to 30000 rooms in one reply, and the grid's paging is done by the
	 * adapter's showPager rather than by further requests. Position 1 reads Utility.user, which
	 * must be non-null at that point.
	 */
	private void doGetRoomData(String pageNo) {
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		pas.put("pageSize", "30000");
		if (pagerPostion == 0) {
			ApiClient.getInstance().getLivingRoomListNew(apiHandler, pas);
		} else if (pagerPostion == 1) {
			pas.put("userId", String.valueOf(Utility.user.getUserid()));
			pas.put("sid", "0");
			ApiClient.getInstance().getAttentions(attentionsHandler, pas);
		} else {
			pas.put("channelId", "982");
			ApiClient.getInstance().getLivingRoomList(apiHandler, pas);
		}
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	public HomeViewAdapter getmListAdapter() {
		return null;
	}

	/**
	 * Example: a diff of 3,725,000 ms gives hours 1, minutes 125,000/60,000 = 2 and seconds 5, so
	 * the label is "1小时2分钟前更新". Seconds appear only when under a minute has passed, plus one, so
	 * 4,500 ms gives "5秒前更新" and 0 ms gives "1秒前更新". If the clock has gone back by 1000 ms or
	 * more, seconds is negative and the label is only "前更新".
	 */
	private String getLastUpdateTime() {
		Date nowDate = new Date();
		long diff = nowDate.getTime() - refreshDate.getTime();// 这样得到的差值是毫秒级别
		StringBuffer bufferTime = new StringBuffer();
		// 按照下面方式进行换算即可
		long hours = diff / (1000 * 60 * 60);
		long minutes = (diff % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (diff % (1000 * 60)) / 1000;
		if (hours > 0)
			bufferTime.append(String.valueOf(hours) + "小时");
		if (minutes > 0)
			bufferTime.append(String.valueOf(minutes) + "分钟");
		if (hours == 0 && minutes == 0 && seconds >= 0)
			bufferTime.append(String.valueOf(seconds + 1) + "秒");
		bufferTime.append("前更新");
		return bufferTime.toString();
	}

	/**
	 * Returns nothing; its only effects are the three Utility static fields, which later code can
	 * read.
	 */
	private void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = dm.heightPixels;
		Utility.scale = getActivity().getResources().getDisplayMetrics().density;
		Utility.screenHeight = mScreenHeight;
		Utility.screenWidth = mScreenWidth;
	}
}
