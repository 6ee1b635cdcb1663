/*
 * Shows a pull-to-refresh, paged feed of shared videos with a slide-up gift panel for sending
 * gifts to a share's owner, and opens a share sheet for any item. Pages are fetched through a
 * single ApiHandler whose callbacks use the fields pager, loadfinish and isMaxPage to choose
 * between replacing the list, appending to it or stopping further paging. Inline video playback is
 * tracked in static Utility fields (isVideoViewAppend, appendPos, sharePlayHistory). Scrolling,
 * refreshing and onStop each detach the playing view and save its position. Three broadcast
 * receivers are registered while the view is built and unregistered in onDestroy; they refresh the
 * balance text, the gift list and the first feed page.
 */
package com.telvivex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.adapter.HomeShareGiftAdapter;
import com.telvivex.sdk.adapter.HomeShareViewAdapter;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.common.AdapterCallbackListener;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.quickaction.ActionItem;
import com.telvivex.sdk.quickaction.QuickAction;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import io.vov.vitamio.widget.VideoView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All fields are assigned in onCreateView, so the listeners and receivers below depend on that
 * method having run.
 */
public class HomeShareFragment extends Fragment {

	private Animation animIn;
	private Animation animOut;
	private TextView numSpinner;
	private QuickAction numAction;
	private RelativeLayout mainLayout;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mainListView;
	private LinearLayout loadingView;
	private LinearLayout addPageLayout;
	private HomeShareViewAdapter mListAdapter;
	private ApiHandler apiHandler;
	private int pager = 1;
	private Date refreshDate;
	private ReceiveBroadCast receiveBroadCast;
	private ReceiveCommentCast receiveCommentCast;
	private int toUserId;
	private long toShareId;

	// gift
	private RelativeLayout galleryLay;
	private List<Gift> giftList;
	private HomeShareGiftAdapter imageAdapter;
	private TextView accountText;
	private Gift55BroadCast gift55BroadCast;
	private ScaleAnimation heartAni;
	private RelativeLayout giftEffectLay;
	private ImageView giftEffectImg;
	private TextView giftEffectText;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.xiu_room_default_bg)
			.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
			.showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
			.build();

	private int giftPosition = 0;
	private View selGiftView;
	/**
	 * True only while hideGallery's 300 ms slide-out is pending; every caller checks it so the
	 * slide-out is not started twice.
	 */
	private Boolean isInOutAni = false;
	/**
	 * Gift quantity sent with the next gift, taken from Constants.GIFT_NUMS by the quantity popup;
	 * starts at 1.
	 */
	private int num = 1;
	/**
	 * Starts true so onScroll requests no extra page until the first page has loaded and cleared
	 * it.
	 */
	private boolean isMaxPage = true;
	/**
	 * False from the moment doGetShareData sends a request until either callback returns; onScroll
	 * fetches the next page only when it is true, so at most one page request comes from scrolling
	 * at a time.
	 */
	private boolean loadfinish = true;

	@Override
	public void onStop() {
		super.onStop();

		// Saves the playing video's position under its tag, stops it, shows the playPic and
		// roomPic views again in its parent, and detaches it, so no video keeps playing after the
		// fragment stops.
		if (Utility.isVideoViewAppend) {
			VideoView videoView = Utility.getCustomerVideo();
			if (videoView != null) {
				if (null != videoView.getTag()) {
					Utility.sharePlayHistory.put(videoView.getTag().toString(),
							videoView.getCurrentPosition());
				}
				videoView.stopPlayback();

				ViewGroup _parent = (ViewGroup) videoView.getParent();
				if (_parent != null) {
					_parent.findViewById(R.id.playPic).setVisibility(View.VISIBLE);
					_parent.findViewById(R.id.roomPic).setVisibility(View.VISIBLE);
					_parent.removeView(videoView);
				}
				Utility.isVideoViewAppend = false;
				// Setting appendPos to -2 keeps it below firstVisibleItem - 1 for any first
				// position (at least 0), so the window test in onScroll treats it as off screen.
				Utility.appendPos = -2;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		refreshDate = new Date();

		this.getScreenWidth();

		mainLayout = (RelativeLayout) inflater.inflate(
				R.layout.xiu_frag_home_share, container, false);

		numSpinner = (TextView) mainLayout.findViewById(R.id.num_spinner);
		numSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				numAction.show(v);
				// The popup entries map by index: the picked position indexes Constants.GIFT_NUMS,
				// so that array must be at least as long as GIFT_DES.
				numAction.setAnimStyle(4);
			}
		});

		numAction = new QuickAction(getActivity(), 1);
		for (int i = 0; i < Constants.GIFT_DES.length; i++) {
			ActionItem item = new ActionItem(i, Constants.GIFT_DES[i], null);
			numAction.addActionItem(item);
		}
		numAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				num = Constants.GIFT_NUMS[pos];
				numSpinner.setText(source.getActionItem(pos).getTitle());
			}
		});

		loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshListView) mainLayout
				.findViewById(R.id.homeShareList);

		// Called after refreshDate has been set at the top of this method, because
		// getLastUpdateTime reads it.
		mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());

		mPullRefreshListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction)
					{
						refreshView.setLastUpdatedLabel(getLastUpdateTime());

						if (Utility.isVideoViewAppend) {

						}

					}
				});

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
					{

						// 将正在播放的视频移出
						if (Utility.isVideoViewAppend) {
							VideoView videoView = Utility.getCustomerVideo();
							if (videoView != null) {
								if (null != videoView.getTag()) {
									Utility.sharePlayHistory.put(videoView.getTag()
											.toString(),
											videoView.getCurrentPosition());
								}
								videoView.stopPlayback();

								ViewGroup _parent = (ViewGroup) videoView.getParent();
								if (_parent != null) {
									_parent.findViewById(R.id.playPic).setVisibility(
											View.VISIBLE);
									_parent.findViewById(R.id.roomPic).setVisibility(
											View.VISIBLE);
									_parent.removeView(videoView);
								}
								Utility.isVideoViewAppend = false;
								Utility.appendPos = -2;
							}
						}

						refreshView.setLastUpdatedLabel(getLastUpdateTime());
						// A pull-down always restarts from page 1, so onSuccess replaces the list
						// instead of appending to it.
						pager = 1;
						doGetShareData(String.valueOf(pager));
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
					{

					}
				});

		mainListView = mPullRefreshListView.getRefreshableView();

		mainListView.setOnTouchListener(new View.OnTouchListener() {
			// 监听主内容区 ，切换主区之后，将gift view 设为不可见
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below leaves the touch to the list, so scrolling still works
				// while the panel closes.
				if (galleryLay.getVisibility() == View.VISIBLE && !isInOutAni) {
					hideGallery();
				}
				return false;
			}
		});

		// Extends PauseOnScrollListener, which pauses image loading during scroll and fling. These
		// overrides do not call super, so that pausing is replaced by the logic below.
		mainListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (galleryLay.getVisibility() == View.VISIBLE && !isInOutAni) {
					hideGallery();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{

				// 将正在播放的视频移出
				if ((Utility.appendPos < firstVisibleItem - 1 || Utility.appendPos > (firstVisibleItem
						+ visibleItemCount - 2))
						&& Utility.isVideoViewAppend)
				{
					Utility.isVideoViewAppend = false;
					Utility.appendPos = -2;
					VideoView videoView = Utility.getCustomerVideo();
					if (videoView != null) {
						if (null != videoView.getTag()) {
							Utility.sharePlayHistory.put(videoView.getTag().toString(),
									videoView.getCurrentPosition());
						}
						videoView.stopPlayback();
						// The tag is cleared after its position is stored so the same key is not
						// saved again.
						videoView.setTag(null);
						ViewGroup _parent = (ViewGroup) videoView.getParent();
						if (_parent != null) {
							_parent.removeView(videoView);
						}
					}

				}

				// totalItemCount includes the footer progress view. When the last visible index +
				// 1 equals it (e.g. last = 10 with 11 items), the bottom has been reached and the
				// next page is requested.
				int lastItemid = mainListView.getLastVisiblePosition();
				if ((lastItemid + 1) == totalItemCount) {
					if (totalItemCount > 0 && loadfinish && !isMaxPage) {
						addPageLayout.setVisibility(View.VISIBLE);
						// pager is bumped before the request; onFailure lowers it again so a later
						// scroll retries the same page.
						pager = pager + 1;
						doGetShareData(String.valueOf(pager));
					}
				}

			}
		});
		addPageLayout = Utility.addPageProgressBarLayout(getActivity());
		mainListView.addFooterView(addPageLayout);
		mListAdapter = new HomeShareViewAdapter((HomeBaseActivity) getActivity(),
				new AdapterCallbackListener.HomeShareViewCallback()
				{
					@Override
					public void onGiftSend(ShareBo shareBo) {

						// Stores the target of the next gift send; the send button reads toUserId
						// and toShareId.
						toUserId = shareBo.getUserId();
						toShareId = shareBo.getId();
						// The gift button toggles the panel: it opens when hidden, and closes when
						// shown unless a slide-out is already in progress.
						if (galleryLay.getVisibility() == View.GONE) {
							galleryLay.setVisibility(View.VISIBLE);
							galleryLay.startAnimation(animIn);
						} else if (!isInOutAni) {
							hideGallery();
						}

					}

					@Override
					public void onSharePress(ShareBo shareBo) {
						popShareView(shareBo);

					}

				});

		mainListView.setAdapter(mListAdapter);

		// Must be assigned before doGetShareData("1") below, because doGetShareData passes this
		// handler to the request.
		apiHandler = new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				loadfinish = true;
				List<ShareBo> shareBoList = ApiData.getInstance()
						.doParseUserBoList(response);
				mPullRefreshListView.onRefreshComplete();
				loadingView.setVisibility(View.GONE);

				// Page 1 replaces the whole list and re-enables paging. A later page appends its
				// items, and an empty or null later page sets isMaxPage so scrolling stops
				// requesting.
				if (pager == 1) {
					refreshDate = new Date();
					mListAdapter.setShareBoList(shareBoList);
					mListAdapter.notifyDataSetChanged();
					isMaxPage = false;
				} else {
					addPageLayout.setVisibility(View.GONE);
					if (null != shareBoList && shareBoList.size() > 0) {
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
				// Only page numbers above 1 are rolled back; a failed first page keeps pager at 1.
				if (pager > 1) {
					pager = pager - 1;
					addPageLayout.setVisibility(View.GONE);
				}
				mPullRefreshListView.onRefreshComplete();
				Utility.closeProgressDialog();

			}
		};

		doGetShareData("1");

		// ---------------------gift--------------------------
		giftList = Gift55TableManager.getInstance().getGiftListByType(8);

		galleryLay = (RelativeLayout) mainLayout.findViewById(R.id.gallery_lay);

		animIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.xiu_gift_slide_in_from_bottom);

		animOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.xiu_gift_slide_out_to_bottom);

		HorizontalListView gallery = (HorizontalListView) mainLayout
				.findViewById(R.id.HorizontalListView);
		imageAdapter = new HomeShareGiftAdapter(getActivity());
		imageAdapter.setGiftList(giftList);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// giftPosition starts at 0, so without a tap the first gift is sent even though no
				// item is shown as selected.
				giftPosition = position;
				if (selGiftView != null) {
					selGiftView.setSelected(false);
					selGiftView.findViewById(R.id.gift_selected).setVisibility(
							View.GONE);
				}
				view.setSelected(true);
				view.findViewById(R.id.gift_selected).setVisibility(View.VISIBLE);
				selGiftView = view;
			}
		});

		accountText = (TextView) mainLayout.findViewById(R.id.myAccount);
		accountText.setText(Utility.amount + "点券");

		Button giftSendBtn = (Button) mainLayout.findViewById(R.id.gift_send_btn);
		giftSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.IS_LOGIN) {
					((HomeBaseActivity) getActivity()).showLoginAlert();
				} else {
					// Returns without sending when the list is absent or the chosen position is
					// past its end, e.g. after Gift55BroadCast reloads a shorter list.
					if (giftList == null || giftPosition >= giftList.size()) {
						return;
					}
					Gift gift = giftList.get(giftPosition);
					ImageLoader.getInstance().displayImage(gift.getImageurl(),
							giftEffectImg, options);
					// The effect image and count are prepared before the request; they are only
					// shown if the server reports success.
					giftEffectText.setText("共" + num + "个");

					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					params.put("toUserId", String.valueOf(toUserId));
					params.put("stageId", String.valueOf(gift.getStageid()));
					params.put("stageNum", String.valueOf(num));
					params.put("shareId", String.valueOf(toShareId));
					params.put("parterId", String.valueOf(ParterEnum
							.getCurrentParter().getKind()));
					ApiClient.getInstance().doGiftSendAction(new ApiHandler() {
						@Override
						public void onSuccess(String response) {
							ReturnMessage rm = ApiData.getInstance().doGiftSendAction(
									response);
							// A return code of 0 is treated as success; any other code shows the
							// server's message instead.
							if (rm.getReturnCode() == 0) {
								Utility.showToast(getActivity(), "发送成功!");
								accountText.setText(Utility.amount + "点券");
								giftEffectLay.setVisibility(View.VISIBLE);
								giftEffectLay.startAnimation(heartAni);
								giftEffectLay.postDelayed(new Runnable() {
									@Override
									public void run() {
										giftEffectLay.setVisibility(View.GONE);
									}
								}, 1000);
							} else {
								Utility.showToast(getActivity(), rm.getMessage());

							}

						}

					}, params);
				}

			}
		});

		// --------gift effect -----------
		giftEffectLay = (RelativeLayout) mainLayout.findViewById(R.id.gift_eff_lay);
		giftEffectImg = (ImageView) mainLayout.findViewById(R.id.gift_effect_img);
		giftEffectText = (TextView) mainLayout.findViewById(R.id.gift_effect_text);

		// Grows the view from 1.0 to 1.5 times its size around its centre. A repeat count of 1
		// makes the 1000 ms animation run twice.
		heartAni = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		heartAni.setRepeatCount(1);
		heartAni.setDuration(1000);

		// 用户信息更新时刷新点券余额
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvivex.refreshUserInfo");
		// Each of the three receivers registered here is unregistered in onDestroy.
		getActivity().registerReceiver(receiveBroadCast, filter);

		// 礼物图片下载完成后刷新ui
		gift55BroadCast = new Gift55BroadCast();
		IntentFilter filter_gift55 = new IntentFilter();
		filter_gift55.addAction("com.telvivex.GIFT_55_LOAD_FINISH");
		getActivity().registerReceiver(gift55BroadCast, filter_gift55);

		receiveCommentCast = new ReceiveCommentCast();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.telvivex.refreshShareComment");
		getActivity().registerReceiver(receiveCommentCast, filter1);

		return mainLayout;
	}

	private void doGetShareData(String pageNo) {
		// Cleared here and set again by both apiHandler callbacks; the page size sent is fixed at
		// 10.
		loadfinish = false;
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("pageNo", pageNo);
		pas.put("pageSize", "10");
		pas.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getShareList(apiHandler, pas);

	}

	private void hideGallery() {
		isInOutAni = true;
		galleryLay.startAnimation(animOut);
		// The 300 ms delay gives animOut time to play before the panel is set to GONE and
		// isInOutAni is cleared.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				galleryLay.setVisibility(View.GONE);
				isInOutAni = false;
			}
		}, 300);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the shared balance each time the fragment returns, since it may change
		// elsewhere while the fragment is paused.
		accountText.setText(Utility.amount + "点券");
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiveBroadCast);
		getActivity().unregisterReceiver(receiveCommentCast);
		getActivity().unregisterReceiver(gift55BroadCast);
		super.onDestroy();
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Splits the time since refreshDate into hours, minutes and seconds, and appends a unit suffix
	 * for each non-zero part. Seconds appear only when hours and minutes are both zero, and 1 is
	 * added to them. For example, 3,725,000 ms gives 1 hour and 2 minutes with the seconds
	 * dropped, while 4,500 ms gives 0 + 1 + 4 = 5 seconds.
	 */
	private String getLastUpdateTime() {
		Date _now = new Date();

		long endTime = _now.getTime();
		long startTime = refreshDate.getTime();

		long diff = endTime - startTime;

		long _hour = diff / (1000 * 60 * 60);
		long _mini = (diff % (1000 * 60 * 60)) / (1000 * 60);
		long _second = (diff % (1000 * 60)) / (1000);

		StringBuffer bufferTime = new StringBuffer();
		if (_hour > 0) {
			bufferTime.append(String.valueOf(_hour) + "小时");
		}

		if (_mini > 0) {
			bufferTime.append(String.valueOf(_mini) + "分钟");
		}

		if (_hour == 0 && _mini == 0) {
			if (_second >= 0) {
				_second = _second + 1;
				bufferTime.append(String.valueOf(_second) + "秒");
			}
		}

		bufferTime.append("前更新");

		return bufferTime.toString();
	}

	/**
	 * Stores the screen's pixel width, height and density in static Utility fields for other code
	 * to read; nothing is returned.
	 */
	private void getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		int screenWidth = localDisplayMetrics.widthPixels;
		int screenHeight = localDisplayMetrics.heightPixels;
		float scale = getActivity().getResources().getDisplayMetrics().density;
		Utility.scale = scale;
		Utility.screenHeight = screenHeight;
		Utility.screenWidth = screenWidth;

	}

	/**
	 * Builds one promotional sentence from the current user's id, the sharer's nickname and the
	 * share title, and uses it as both title and body. The link carries the current userId and the
	 * shareId as query parameters.
	 */
	private void popShareView(ShareBo shareBo) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("快来玩#高清秀场#邀请码：");
		buffer.append(Utility.user.getUserid());
		buffer.append("，真人视频直播互动，");
		buffer.append(shareBo.getUser().getNickName());
		buffer.append("，");
		buffer.append(shareBo.getTitle());
		buffer.append("！");

		String url = "http://m.liveshow.example/m/share/list?userId="
				+ Utility.user.getUserid() + "&shareId=" + shareBo.getId();

		OnekeyShare oks = new OnekeyShare();

		oks.setTitle(buffer.toString());

		oks.setTitleUrl(url);

		oks.setText(buffer.toString());

		oks.setImageUrl(shareBo.getPicUrl());

		oks.setUrl(url);

		oks.setSite(getActivity().getString(R.string.app_name));

		oks.setSiteUrl("http://www.liveshow.example");

		// Not silent, so the share sheet is shown rather than posting directly.
		oks.setSilent(false);

		oks.show(getActivity(), "");
	}

	/**
	 * Updates the balance text from Utility.amount whenever user info is refreshed.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			accountText.setText(Utility.amount + "点券");
		}
	}

	/**
	 * Reloads the gift list from the local table once gift images finish loading and redraws the
	 * panel; giftPosition is not reset.
	 */
	public class Gift55BroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			giftList = Gift55TableManager.getInstance().getGiftListByType(8);
			imageAdapter.setGiftList(giftList);
			imageAdapter.notifyDataSetChanged();
		}
	}

	public class ReceiveCommentCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A comment change reloads only the first page. pager is reset so onSuccess replaces
			// the list and a later page load continues from the first page.
			pager = 1;
			doGetShareData(String.valueOf(pager));
		}
	}
}
