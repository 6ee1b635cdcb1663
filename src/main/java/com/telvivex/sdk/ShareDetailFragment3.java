/*
 * Shows the gift list of one share as a paged pull-to-refresh list. onCreateView builds the view
 * once, requests the first page and hands the host activity a refresh callback; later calls only
 * detach and return the same layout. Scrolling to the footer requests the next page through
 * doGetShareCommentData, and the shared ApiHandler replaces the adapter's list for page 1 or
 * appends later pages. The pager, loadfinish and isMaxPage fields coordinate these so scrolling
 * starts no request while one is pending and stops after an empty page.
 */
package com.telvivex.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.sdk.adapter.ShareDetailTab3Adapter;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.bo.ShareGiftBo;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.handler.ShareDetalTab3Handler;
import com.telvivex.sdk.intent.ShareDetalTab3Interface;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDetailFragment3 extends Fragment {

	private RelativeLayout mainLayout;
	private LinearLayout loadingView;
	private LinearLayout addPageLayout;
	private PullToRefreshListView mPullRefreshListView;
	private ShareDetailTab3Adapter mListAdapter;
	private ListView mainListView;
	private ShareBo shareBo;
	private ApiHandler apiHandler;
	/**
	 * Page number of the latest request; page 1 replaces the list rather than extending it.
	 */
	private int pager = 1;
	/**
	 * Sent as pageSize with every request.
	 */
	private int number = 20;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.xiu_room_default_bg) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.xiu_room_default_bg) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.xiu_room_default_bg) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片以如何的编码方式显示
			.build();

	/**
	 * The share is stored in a field and in the fragment arguments, which a fragment the system
	 * recreates reads it back from. doGetShareCommentData reads its id, so bo must not be null.
	 */
	public static ShareDetailFragment3 newInstance(ShareBo bo) {

		final ShareDetailFragment3 f = new ShareDetailFragment3();
		f.shareBo = bo;
		Bundle args = new Bundle();
		args.putSerializable("shareBo", bo);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is kept when the view is re-created: a second onCreateView removes it from
		// its old parent, since a view can have only one parent, and returns it without reloading.
		if (mainLayout != null) {
			ViewGroup parent = (ViewGroup) mainLayout.getParent();
			if (parent != null) {
				parent.removeView(mainLayout);
			}
		} else {
			// A fragment that the system re-creates has only its arguments: the share is read back
			// from them.
			shareBo = (ShareBo) getArguments().getSerializable("shareBo");
			mainLayout = (RelativeLayout) inflater.inflate(
					R.layout.xiu2_frag_share_tab3, container, false);

			loadingView = (LinearLayout) mainLayout
					.findViewById(R.id.loading_view);
			loadingView.setVisibility(View.GONE);

			mPullRefreshListView = (PullToRefreshListView) mainLayout
					.findViewById(R.id.homeShareList);
			mainListView = mPullRefreshListView.getRefreshableView();
			mainListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true) {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// The last visible position equals totalItemCount - 1 only when the footer row
					// at the end is on screen. isMaxPage starts true and becomes false only when
					// page 1 succeeds, so nothing pages before the first load; e.g. with page 1
					// loaded, reaching the footer sets pager to 2 and asks for pageNo 2 with 20
					// items.
					int lastItemid = mainListView.getLastVisiblePosition();
					if ((lastItemid + 1 == totalItemCount)
							&& totalItemCount > 0 && loadfinish && !isMaxPage) {
						// 如果是自动加载,可以在这里放置异步加载数据的代码
						addPageLayout.setVisibility(View.VISIBLE);
						pager = pager + 1;
						doGetShareCommentData(pager);
					}
				}
			});

			// The footer is added before setAdapter, which older Android versions require for
			// footer views.
			addPageLayout = Utility.addPageProgressBarLayout(getActivity());
			mainListView.addFooterView(addPageLayout);

			mListAdapter = new ShareDetailTab3Adapter(getActivity());

			mainListView.setAdapter(mListAdapter);

			apiHandler = new ApiHandler() {
				public void onSuccess(String content) {

					// Any response, even one that parses to no gifts, lets scrolling request
					// again.
					loadfinish = true;

					List<ShareGiftBo> commentBoList = ApiData.getInstance()
							.doParseShareGiftList(content);

					mPullRefreshListView.onRefreshComplete();
					loadingView.setVisibility(View.GONE);

					// Page 1, from the first load or a refresh, replaces the adapter's list and
					// re-enables paging. A later page appends its gifts, and an empty or null
					// later page marks the end, so the scroll listener stops requesting.
					if (pager == 1) {

						mListAdapter.setShareGiftBoList(commentBoList);

						mListAdapter.notifyDataSetChanged();

						isMaxPage = false;

					} else {
						addPageLayout.setVisibility(View.GONE);
						if ((commentBoList != null)
								&& (commentBoList.size() > 0)) {

							mListAdapter.addShareGiftBoList(commentBoList);
							mListAdapter.notifyDataSetChanged();
							addPageLayout.setVisibility(View.GONE);

						} else {
							isMaxPage = true;
						}

					}

				};

				// A failed later page is rolled back so scrolling can request it again.
				public void onFailure(Throwable error, String content) {

					mPullRefreshListView.onRefreshComplete();
					Utility.closeProgressDialog();
					// Page 1 keeps pager at 1; e.g. a failed page 3 returns pager to 2, so the
					// next scroll asks for page 3 again.
					if (pager > 1) {
						addPageLayout.setVisibility(View.GONE);
						pager = pager - 1;
					}
					loadfinish = true;
				};

			};

			doGetShareCommentData(1);

			// The refresh callback resets paging to page 1. It reaches this fragment only if the
			// host activity implements ShareDetalTab3Interface.
			ShareDetalTab3Handler hadler = new ShareDetalTab3Handler() {

				@Override
				public void refresh() {

					pager = 1;
					doGetShareCommentData(1);

				}
			};

			if (getActivity() instanceof ShareDetalTab3Interface) {
				((ShareDetalTab3Interface) getActivity())
						.setShareDetalTab3Handler(hadler);
			}

		}

		return mainLayout;
	}

	private void doGetShareCommentData(int _pager) {

		// Cleared here and set again in both handler callbacks, so the scroll listener cannot
		// start another page while this one is pending. shareBo must already have been restored by
		// onCreateView.
		loadfinish = false;

		Map<String, String> params = new HashMap<String, String>();

		params.put("shareId", String.valueOf(shareBo.getId()));
		params.put("pageNo", String.valueOf(_pager));
		params.put("pageSize", String.valueOf(number));
		ApiClient.getInstance().getShareGiftList(apiHandler, params);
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

	/**
	 * loadingView exists only after onCreateView has run, so these two methods must not be called
	 * earlier.
	 */
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

}
