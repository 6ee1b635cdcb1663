/*
 * Shows a header of up to four album thumbnails for the id in groupId, above a pull-to-refresh
 * list of share entries loaded ten per page. The layout is built once in onCreateView and reused
 * on later calls, and building it starts two requests: the album from initHeaderView and page 1 of
 * the share list. A scroll listener asks for the next page when the last row comes into view. The
 * fields pager, loadfinish and isMaxPage are shared between that listener and apiHandler, which
 * replaces the list for page 1 and appends for later pages. Tapping a thumbnail opens
 * AlbumActivity with every album URL and the tapped index.
 */
package com.telvivex.androidim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.AlbumActivity;
import com.telvivex.sdk.adapter.ShareDetailTab1Adapter;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImChatTab2Fragment extends Fragment {

	private RelativeLayout mainLayout;
	private LinearLayout loadingView;
	private ListView mainListView;
	private PullToRefreshListView mPullRefreshListView;
	private ShareDetailTab1Adapter mListAdapter;
	private LinearLayout addPageLayout;
	private ApiHandler apiHandler;
	
	private LinearLayout headerView;
	private LinearLayout albumView;
	private TextView noAlbumView;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	
	// 当前分享页数
	private int pager = 1;

	private int groupId;

	/**
	 * Loading, empty-URI and failed images all show the same placeholder; images are cached in
	 * memory and on disk, and RGB_565 stores two bytes per pixel.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.xiu_room_default_bg)
			.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
			.showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	// 是否到底了
	private boolean isMaxPage = true;
	/**
	 * False while a share-list request is in flight; the scroll listener checks it so that only
	 * one page request runs at a time.
	 */
	private boolean loadfinish = true;

	/**
	 * Album image URLs, replaced when the album response arrives and read by clickImage.
	 */
	private List<String> pics = new ArrayList<String>();
	
	public ImChatTab2Fragment() {
	}

	/**
	 * groupId is set on the field and also kept in the arguments, so a recreated instance reads
	 * it back in onCreateView.
	 */
	public static ImChatTab2Fragment newInstance(int groupId) {
		ImChatTab2Fragment fragment = new ImChatTab2Fragment();
		fragment.groupId = groupId;
		Bundle args = new Bundle();
		args.putInt("groupId", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to the value already in the field when the arguments hold no groupId.
		if (getArguments() != null) {
			groupId = getArguments().getInt("groupId", groupId);
		}
		// The view is kept across calls, so it is detached from its previous parent first, because
		// a view can have only one parent.
		if (mainLayout != null) {
			ViewGroup p = (ViewGroup) mainLayout.getParent();
			if (p != null) {
				p.removeView(mainLayout);
			}
		} else {
			mainLayout = (RelativeLayout) inflater.inflate(
					R.layout.xiu2_frag_share_tab1, container, false);

			loadingView = (LinearLayout) mainLayout
					.findViewById(R.id.loading_view);

			loadingView.setVisibility(View.GONE);

			// Must run before addHeaderView below, because it creates headerView; it also starts
			// the album request using the groupId read above.
			initHeaderView();
			
			// 动态列表
			mPullRefreshListView = (PullToRefreshListView) mainLayout
					.findViewById(R.id.homeShareList);
			mainListView = mPullRefreshListView.getRefreshableView();
			mainListView.addHeaderView(headerView);
			mainListView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					return false;
				}
			});

			// The two true flags pause image loading during scrolling and flinging; the onScroll
			// override adds paging on top of that.
			mainListView.setOnScrollListener(new PauseOnScrollListener(
											ImageLoader.getInstance(), true, true) {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					int lastItemid = mainListView
							.getLastVisiblePosition();
					// The count includes the header and footer rows, e.g. with 12 rows a last
					// visible position of 11 gives 11 + 1 == 12 and triggers a load.
					if ((lastItemid + 1) == totalItemCount) {
						// onScroll fires repeatedly, so loadfinish blocks duplicate requests;
						// isMaxPage starts true, so no paging happens until page 1 has arrived.
						if (totalItemCount > 0 && loadfinish && !isMaxPage) {
							addPageLayout.setVisibility(View.VISIBLE);
							// pager is advanced before the request, so the handler sees the new
							// page number when choosing append over replace.
							pager = pager + 1;
							doGetShareData(String.valueOf(pager));
						}
					}

				}
			});

			// 显示页面底部（加载更多）进度条
			addPageLayout = Utility.addPageProgressBarLayout(getActivity());
			mainListView.addFooterView(addPageLayout);

			mListAdapter = new ShareDetailTab1Adapter(getActivity(), null);
			mainListView.setAdapter(mListAdapter);

			// One handler serves every page request and decides what to do from the current value
			// of pager.
			apiHandler = new ApiHandler() {

				@Override
				public void onSuccess(String content) {

					loadfinish = true;

					List<ShareBo> shareBoList = ApiData.getInstance()
							.doParseUserBoList(content);

					mPullRefreshListView.onRefreshComplete();
					loadingView.setVisibility(View.GONE);

					// Page 1 replaces the list and enables paging; a later page appends rows, or
					// if it is null or empty, sets isMaxPage so no further pages are requested.
					if (pager == 1) {
						mListAdapter.setShareBoList(shareBoList);
						mListAdapter.notifyDataSetChanged();
						isMaxPage = false;
					} else {
						addPageLayout.setVisibility(View.GONE);
						if (shareBoList != null && shareBoList.size() > 0) {
							mListAdapter.addShareBoList(shareBoList);
							mListAdapter.notifyDataSetChanged();
							addPageLayout.setVisibility(View.GONE);
						} else {
							isMaxPage = true;
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// After a failure the page number is stepped back and loadfinish is set, so
					// the scroll listener can request the same page again.
					loadfinish = true;
					if (pager > 1) {
						pager = pager - 1;
						addPageLayout.setVisibility(View.GONE);
					}
					mPullRefreshListView.onRefreshComplete();
					Utility.closeProgressDialog();
				}
			};

			// 获取分享列表
			doGetShareData("1");

		}
		return mainLayout;
	}
	
    /**
     * pos is the thumbnail index from 0 to 3; the whole URL list is passed with that start
     * position, and nothing opens when the album is empty.
     */
    private void clickImage(int pos){
    	if (pics==null || pics.size()==0)
    		return;
    	
    	int _cnt = pics.size();
    	String[] imageUrls = pics.toArray(new String[_cnt]);	        
	        
    	Intent intent = new Intent(getActivity(), AlbumActivity.class);
    	intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", pos);
        startActivity(intent);
    }
    
	/**
	 * Wires the four thumbnails to indexes 0 to 3, then requests the album with groupId sent under
	 * the key userId.
	 */
	private void initHeaderView()
	{
		    headerView = (LinearLayout) LayoutInflater.from(getActivity()).
		    		inflate(R.layout.im2_frag_chat_tab2_header, null);
		    
			albumView= (LinearLayout) headerView.findViewById(R.id.album_view);
			img1 = (ImageView) headerView.findViewById(R.id.pic_view1);
			img2 = (ImageView) headerView.findViewById(R.id.pic_view2);
			img3 = (ImageView) headerView.findViewById(R.id.pic_view3);
			img4 = (ImageView) headerView.findViewById(R.id.pic_view4);	
			
			img1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ImChatTab2Fragment.this.clickImage(0);
				}
			});
			
			img2.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ImChatTab2Fragment.this.clickImage(1);
				}
			});
			
			img3.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ImChatTab2Fragment.this.clickImage(2);
				}
			});
			
			img4.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ImChatTab2Fragment.this.clickImage(3);
				}
			});
			
			noAlbumView = (TextView) headerView.findViewById(R.id.noalbum_view);

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(this.groupId));		

			// 个人相册
			ApiClient.getInstance().getUserAlbum(
					new ApiHandler() {

						@Override
						public void onSuccess(String content) {
							
							// After this, taps open the freshly parsed list.
							pics = ApiData.getInstance().doGetUserAlbumAction(
									content);

							// Slots past the list length are hidden, e.g. with two pictures img1
							// and img2 load while img3 and img4 become INVISIBLE; pictures beyond
							// the fourth are not shown but are still passed on a tap.
							if (pics.size() > 0) {
								
								noAlbumView.setVisibility(View.GONE);
								albumView.setVisibility(View.VISIBLE);
								//pics里面一定至少有一张图
									if (pics.size() >= 1) {
										ImageLoader.getInstance().displayImage(
												pics.get(0), img1, options);
									} else {
										img1.setVisibility(View.INVISIBLE);
									}

									if (pics.size() >= 2) {
										ImageLoader.getInstance().displayImage(
												pics.get(1), img2, options);
									} else {
										img2.setVisibility(View.INVISIBLE);
									}

									if (pics.size() >= 3) {
										ImageLoader.getInstance().displayImage(
												pics.get(2), img3, options);
									} else {
										img3.setVisibility(View.INVISIBLE);
									}

									if (pics.size() >= 4) {
										ImageLoader.getInstance().displayImage(
												pics.get(3), img4, options);
									} else {
										img4.setVisibility(View.INVISIBLE);
									}
								
							} else {
								// With no pictures, the text view replaces the thumbnail strip.
								noAlbumView.setVisibility(View.VISIBLE);
								albumView.setVisibility(View.GONE);
							}
						}
					}, params);    	
	}
	
	/**
	 * 获取分享列表
	 */
	private void doGetShareData(String pageNo) {
		// Reset to true by both handler callbacks, whatever the response.
		loadfinish = false;

		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		// Pages hold ten entries and are requested for groupId as hostId.
		pas.put("pageSize", "10");
		pas.put("hostId", String.valueOf(groupId));

		ApiClient.getInstance().getUserShareList(this.apiHandler, pas);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Needs onCreateView to have built the layout first, since loadingView is assigned only there;
	 * the same holds for hideLoadingView.
	 */
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

}
