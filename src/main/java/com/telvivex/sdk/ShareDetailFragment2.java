/*
 * Shows the comments on one share in a paged list, twenty per request, filled through
 * ShareDetailTab2Adapter. onCreateView builds the layout once and requests page 1; after that,
 * scrolling to the bottom requests the next page. apiHandler replaces the comments for page 1 and
 * appends later pages, and it shares pager, loadfinish and isMaxPage with the scroll listener. The
 * host activity receives a handler whose refresh reloads the comments from page 1.
 */
package com.telvivex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.sdk.adapter.ShareDetailTab2Adapter;
import com.telvivex.sdk.bo.CommentBo;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.handler.ShareDetalTab2Handler;
import com.telvivex.sdk.intent.ShareDetalTab2Interface;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDetailFragment2 extends Fragment {
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout mainLayout;
	private LinearLayout loadingView;
	private ShareBo shareBo;
	private ShareDetailTab2Adapter mListAdapter;// 適配器
	private int pager = 1;
	/**
	 * Page size sent as pageSize with every comment request.
	 */
	private int number = 20;
	private ApiHandler apiHandler;
	private ListView mainListView;
	private LinearLayout addPageLayout;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.xiu_room_default_bg)
			.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
			.showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public static ShareDetailFragment2 newInstance(ShareBo bo) {
		ShareDetailFragment2 fragment = new ShareDetailFragment2();
		fragment.shareBo = bo;
		Bundle args = new Bundle();
		args.putSerializable("shareBo", bo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Looked up once in onCreateView; hideSoftKeybord depends on it being set.
	 */
	private InputMethodManager manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is built only on the first call; later calls remove it from its old parent,
		// since a view can have only one parent.
		if (mainLayout != null) {
			ViewGroup parent = (ViewGroup) mainLayout.getParent();
			if (parent != null) {
				parent.removeView(mainLayout);
			}
		} else {
			// A fragment that the system re-creates has only its arguments: the share is read back
			// from them.
			shareBo = (ShareBo) getArguments().getSerializable("shareBo");
			manager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			mainLayout = (RelativeLayout) inflater.inflate(
					R.layout.xiu2_frag_share_tab2, container, false);
			loadingView = (LinearLayout) mainLayout
					.findViewById(R.id.loading_view);
			loadingView.setVisibility(View.GONE);
			mPullRefreshListView = (PullToRefreshListView) mainLayout
					.findViewById(R.id.homeShareList);
			// 获取刷新组件
			mainListView = mPullRefreshListView.getRefreshableView();
			// 设置滑动监听， 滑动时暂停加载网络图片
			mainListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true) {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					int lastItemid = mainListView.getLastVisiblePosition(); // 获取最后一个可见view的id
					// There is no header here: with 20 comments plus the footer, totalItemCount is
					// 21, and the bottom is reached at position 20.
					if (lastItemid + 1 == totalItemCount && totalItemCount > 0) {
						// 表示滑到底部的动作
						if (loadfinish && !isMaxPage) {
							addPageLayout.setVisibility(View.VISIBLE);// 显示下一页控件
							// The page number advances before the response, and onFailure moves it
							// back, so the same page is requested again on the next scroll.
							pager += 1; // 增加一页
							doGetShareCommentData(pager);
						}
					}
				}
			});

			addPageLayout = Utility.addPageProgressBarLayout(getActivity());// 增加workslistview的尾部
			mainListView.addFooterView(addPageLayout);

			mListAdapter = new ShareDetailTab2Adapter(getActivity());

			mainListView.setAdapter(mListAdapter);
			apiHandler = new ApiHandler() {

				@Override
				public void onSuccess(String response) {
					loadfinish = true;
					List<CommentBo> commentBoList = ApiData.getInstance()
							.doParseCommentBoList(response);
					mPullRefreshListView.onRefreshComplete();
					loadingView.setVisibility(View.GONE);
					// Page 1 replaces every comment, so a refresh drops the pages loaded before
					// it; an empty later page sets isMaxPage and ends paging.
					if (pager == 1) {
						mListAdapter.setCommentBoList(commentBoList);
						mListAdapter.notifyDataSetChanged();
						isMaxPage = false;
					} else {
						addPageLayout.setVisibility(View.GONE);
						if (commentBoList != null && commentBoList.size() > 0) {
							mListAdapter.addCommentBoList(commentBoList);
							mListAdapter.notifyDataSetChanged();
							addPageLayout.setVisibility(View.GONE);
						} else {
							isMaxPage = true;
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					loadfinish = true;
					if (pager > 1) {
						pager -= 1;
						addPageLayout.setVisibility(View.GONE);
					}
					mPullRefreshListView.onRefreshComplete();
					Utility.closeProgressDialog();
				}

			};
			// isMaxPage starts true, so no next page is requested until this first load succeeds.
			doGetShareCommentData(1);
			ShareDetalTab2Handler hadler = new ShareDetalTab2Handler(){

				@Override
				public void appendText(String text) {
				}

				@Override
				public void refresh() {
					// Reset before the request so that onSuccess sees page 1 and replaces the list
					// instead of appending to it.
					pager = 1;
					doGetShareCommentData(1);
				}
				
			};
			if(getActivity() instanceof ShareDetalTab2Interface){
				((ShareDetalTab2Interface) getActivity()).setShareDetalTab2Handler(hadler);
			}
		}

		return mainLayout;
	}

	/**
	 * Sets loadfinish to false until a response arrives, which stops the scroll listener from
	 * sending another request. It reads Utility.user, so a user object must exist when it is
	 * called.
	 */
	private void doGetShareCommentData(int pageNo) {
		// 获取分享的数据列表
		loadfinish = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("shareId", String.valueOf(shareBo.getId()));
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(number));
		ApiClient.getInstance().getCommentList(apiHandler, params);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private boolean isMaxPage = true;

	private boolean loadfinish = true;

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	private void hideSoftKeybord() {
		// The keyboard is hidden only when there is a focused view with a window token; flag 0
		// adds no extra conditions.
		if (getActivity().getCurrentFocus() != null
				&& getActivity().getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

}
