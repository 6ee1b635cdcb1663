/*
 * Shows one share as a header with its author, title, time, summary, play count and like count,
 * above a paged list of that share's user's shares. onCreateView builds the layout only once and
 * keeps it in mainLayout, so later calls just detach and return it; the first call also requests
 * page 1. Scrolling to the bottom asks for the next page through doGetShareData. apiHandler then
 * replaces the list for page 1 or appends a later page, with pager, loadfinish and isMaxPage as
 * the paging state it shares with the scroll listener. The host activity receives a handler that
 * bumps the play count, and its interfaces are used for the login and share dialogs.
 */
package com.telvivex.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.ShareDetailTab1Adapter;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.data.ApiViewHandler;
import com.telvivex.sdk.handler.ShareDetalTab1Handler;
import com.telvivex.sdk.intent.LoginInterface;
import com.telvivex.sdk.intent.ShareDetalTab1Interface;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.util.NumUtils;
import com.telvivex.sdk.util.ShareUtils;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDetailFragment extends Fragment {
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout mainLayout;
	private LinearLayout loadingView;
	private LinearLayout headerView;
	private ShareBo shareBo;
	private ShareDetailTab1Adapter mListAdapter;// 適配器
	/**
	 * One-based number of the page last requested; onSuccess reads it to choose between replacing
	 * the list and appending to it.
	 */
	private int pager = 1;
	private ApiHandler apiHandler;
	private ListView mainListView;
	private TextView playText;
	private LinearLayout addPageLayout;
	private Animation plusOneAni;
	private RelativeLayout likeTextLay;
	/**
	 * The default avatar stands in while an image loads, for a null or empty URL, and on failure;
	 * RGB_565 uses half the memory per pixel of ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.xiu_default_avatar)
			.showImageForEmptyUri(R.drawable.xiu_default_avatar)
			.showImageOnFail(R.drawable.xiu_default_avatar).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * The ShareBo is kept in the field and in the arguments, so a fragment the system recreates
	 * reads it back when its view is first built.
	 */
	public static ShareDetailFragment newInstance(ShareBo bo) {
		ShareDetailFragment fragment = new ShareDetailFragment();
		fragment.shareBo = bo;
		Bundle args = new Bundle();
		args.putSerializable("shareBo", bo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view that already has a parent cannot be added to another one, so a reused layout is
		// removed from its old parent before it is returned again.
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
					R.layout.xiu2_frag_share_tab1, container, false);
			loadingView = (LinearLayout) mainLayout
					.findViewById(R.id.loading_view);
			loadingView.setVisibility(View.GONE);
			plusOneAni = AnimationUtils.loadAnimation(getActivity(),
					R.anim.xiu_plus_one);
			initHeaderView();
			mPullRefreshListView = (PullToRefreshListView) mainLayout
					.findViewById(R.id.homeShareList);
			// 获取刷新组件
			mainListView = mPullRefreshListView.getRefreshableView();
			// The header is added before setAdapter, because older ListView versions throw if
			// addHeaderView comes after it.
			mainListView.addHeaderView(headerView);
			// Returning false leaves every touch to the list, so scrolling and pull to refresh
			// behave as usual.
			mainListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			// 设置滑动监听， 滑动时暂停加载网络图片
			mainListView.setOnScrollListener(new PauseOnScrollListener(
					ImageLoader.getInstance(), true, true) {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					int lastItemid = mainListView.getLastVisiblePosition(); // 获取最后一个可见view的id
					// Positions count the header and the footer as well: with 10 rows,
					// totalItemCount is 12, and the bottom is reached when position 11 is the last
					// one visible.
					if (lastItemid + 1 == totalItemCount && totalItemCount > 0) {
						// 表示滑到底部的动作
						if (loadfinish && !isMaxPage) {
							addPageLayout.setVisibility(View.VISIBLE);// 显示下一页控件
							// pager advances before the response, and onFailure rolls it
							// back, so a failed page is requested again on the next scroll.
							pager += 1; // 增加一页
							doGetShareData(pager + "");// 获取即时最新数据
						}
					}
				}
			});
			addPageLayout = Utility.addPageProgressBarLayout(getActivity());// 增加workslistview的尾部
			mainListView.addFooterView(addPageLayout);
			mListAdapter = new ShareDetailTab1Adapter(getActivity(), shareBo);
			mainListView.setAdapter(mListAdapter);
			// One handler serves every page request, and all paging state changes here once a
			// response comes back.
			apiHandler = new ApiHandler() {

				@Override
				public void onSuccess(String response) {
					loadfinish = true;
					List<ShareBo> shareBoList = ApiData.getInstance()
							.doParseUserBoList(response);
					mPullRefreshListView.onRefreshComplete();
					loadingView.setVisibility(View.GONE);
					// Page 1 replaces the list and turns paging on. A later page is appended, and
					// a null or empty later page marks the end, so further scrolling requests
					// nothing.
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
					loadfinish = true;
					// Page 1 is kept, so pager never drops below 1; the footer spinner only needs
					// hiding after a next-page request.
					if (pager > 1) {
						pager -= 1;
						addPageLayout.setVisibility(View.GONE);
					}
					mPullRefreshListView.onRefreshComplete();
					Utility.closeProgressDialog();
				}

			};
			// First load. isMaxPage stays true until it succeeds, so scrolling cannot ask for page
			// 2 before page 1 has arrived.
			doGetShareData("1");
			
			// The count in shareBo is left unchanged, so every call shows the stored play count
			// plus one, for example 41 for a stored 40.
			ShareDetalTab1Handler hadler = new ShareDetalTab1Handler(){
				public void playNumPlusOne() {
					int num = shareBo.getPlayCount() + 1;
					playText.setText("播放：" + num);
				}
			};
			
			// The handler is passed on only when the host activity implements the interface;
			// otherwise play updates never reach this header.
			if(getActivity() instanceof ShareDetalTab1Interface){
				((ShareDetalTab1Interface) getActivity()).setShareDetalTab1Handler(hadler);
			}
		}

		return mainLayout;
	}

	/**
	 * Reads shareBo, so it must run after onCreateView has restored it. The header is inflated
	 * without a parent because the list attaches it later.
	 */
	private void initHeaderView() {
		headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.xiu2_frag_share_detail1, null);

		ImageView userPic = (ImageView) headerView.findViewById(R.id.user_pic);
		TextView usernameText = (TextView) headerView
				.findViewById(R.id.user_name);
		// Without a user, the null URL makes the loader show the empty-URI default avatar.
		if (shareBo.getUser() != null) {
			ImageLoader.getInstance().displayImage(
					shareBo.getUser().getPicUrl(), userPic, options);
			usernameText.setText(shareBo.getUser().getNickName() + "("
					+ shareBo.getUser().getUserId() + ")");
		} else {
			ImageLoader.getInstance().displayImage(null, userPic, options);
			usernameText.setText("暂无主播信息");
		}

		TextView shareTitleText = (TextView) headerView
				.findViewById(R.id.share_title);
		shareTitleText.setText(shareBo.getTitle());

		TextView shareTime = (TextView) headerView
				.findViewById(R.id.share_time);
		shareTime.setText(ShareUtils.getTimeDesc(shareBo.getCreateTime()));

		TextView shareDetailText = (TextView) headerView
				.findViewById(R.id.share_detail_text);
		shareDetailText.setText("简介：" + shareBo.getContent());

		playText = (TextView) headerView.findViewById(R.id.play_num);
		playText.setText("播放："+shareBo.getPlayCount());

		TextView likeText = (TextView) headerView.findViewById(R.id.like_count);
		
		likeText.setText(String.valueOf(shareBo.getLikeCount()));

		likeTextLay = (RelativeLayout) headerView
				.findViewById(R.id.like_count_lay);
		// The selected state of the like layout shows whether the current user already likes the
		// share (isLike 1).
		if (shareBo.getIsLike() == 1) {
			likeTextLay.setSelected(true);
		} else {
			likeTextLay.setSelected(false);
		}
		likeTextLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is not logged in gets the host's login prompt, and no request is
				// sent.
				if(!Utility.IS_LOGIN){
					if(getActivity() instanceof LoginInterface){
						((LoginInterface)getActivity()).showLoginAlert();
					}else{
						Log.e("ShareDetailFragment", "LoginInterface is not impl");
					}
				}else{
					if (shareBo.getIsLike() == 1) {
						Utility.showToast(getActivity(),"您已经喜欢过!");
					} else {
						Map<String, String> params = new HashMap<String, String>();
						params.put("shareId", String.valueOf(shareBo.getId()));
						params.put("userId", String.valueOf(Utility.user.getUserid()));
						// ApiViewHandler hands the clicked view back to onSuccess, so the lookups
						// there search inside the like layout.
						ApiClient.getInstance().doLikeAction(new ApiViewHandler(v) {
	
							@Override
							public void onSuccess(String response,View v) {
								ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(response);
								// Return code 0 means the like was stored; any other code is
								// reported as already liked.
								if(rm.getReturnCode() == 0){
									v.setSelected(true);
									final TextView plusOneText = (TextView)v.findViewById(R.id.plus_one);
									final TextView likeCountText = (TextView)v.findViewById(R.id.like_count);
									plusOneText.setVisibility(View.VISIBLE);
									plusOneText.startAnimation(plusOneAni);
									// This Handler is created on the UI thread, so the delayed
									// task runs there too, one second after the +1 animation
									// starts.
									Handler handler = new Handler();
							        handler.postDelayed(new Runnable() {
							            public void run() {
							            	plusOneText.setVisibility(View.GONE);
							            	if(likeCountText.getText() != null){
							            		likeCountText.setText(NumUtils.stringToInt(likeCountText.getText().toString()) + 1 + "");
							            	}
							            }
							       }, 1000);
									shareBo.setIsLike(1);
									// Reads the count text before the delayed update changes it:
									// with the text at 5, shareBo gets 6 at once, and the text
									// shows 6 a second later.
									shareBo.setLikeCount(NumUtils.stringToInt(likeCountText.getText().toString()) + 1);
									likeTextLay.setSelected(true);
								}else{
									Utility.showToast(getActivity(),"您已经喜欢过!");
								}
							}
	
							@Override
							public void onFailure(Throwable error, String content) {
							}
	
						}, params);
					}
				}
			}
		});

		TextView shareText = (TextView) headerView
				.findViewById(R.id.share_text_lay);
		shareText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing also needs a logged-in user, and the host activity must implement
				// SnsShareInterface to show the share view.
				if(!Utility.IS_LOGIN){
					if(getActivity() instanceof LoginInterface){
						((LoginInterface)getActivity()).showLoginAlert();
					}else{
						Log.e("ShareDetailFragment", "LoginInterface is not impl");
					}
				}else{
					if(getActivity() instanceof SnsShareInterface){
						((SnsShareInterface)getActivity()).popShareView();
					}else{
						Log.e("ShareDetailFragment", "SnsShareInterface is not impl");
					}
				}
			}
		});
	}

	/**
	 * Clears loadfinish so the scroll listener waits until onSuccess sets it again. onFailure also
	 * resets it, so paging resumes after a failure.
	 */
	private void doGetShareData(String pageNo) {
		// 获取分享的数据列表
		loadfinish = false;
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		// Asks for ten items per page, and the list is filtered by the user id stored on the
		// share.
		pas.put("pageSize", "10");
		pas.put("hostId", String.valueOf(shareBo.getUserId()));
		ApiClient.getInstance().getUserShareList(apiHandler, pas);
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
	 * Becomes true when a later page comes back empty; only a page-1 success sets it back to
	 * false.
	 */
	private boolean isMaxPage = true;

	/**
	 * Stays false while a request is pending, which keeps repeated onScroll calls at the bottom
	 * from sending the same page twice.
	 */
	private boolean loadfinish = true;

	/**
	 * loadingView exists only after onCreateView has run, so this must not be called earlier.
	 */
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

}
