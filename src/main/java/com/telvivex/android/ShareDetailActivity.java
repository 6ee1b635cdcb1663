/*
 * Plays one shared video in a Vitamio VideoView with a media controller, above a three-tab
 * ViewPager, a comment input row and a gift-sending row. In landscape the player goes fullscreen
 * and fetched comments are replayed as scrolling danmaku. onCreate reads a ShareBo from the intent
 * extras, wires every view and listener, and finishes at once when the extra is missing or its id
 * is not positive. The tab fragments call back through the ShareDetalTab interfaces to register
 * their handlers, which this activity then uses to bump the play count and to refresh comments and
 * gifts. The isFulllScreen flag, toggled by each onConfigurationChanged call, decides layout,
 * keyboard and overlay behaviour. The danmaku replay runs on a Timer thread over allCommentList
 * and is stopped before each reload and in onDestroy.
 */
package com.telvivex.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.adapter.ShareDetailPagerAdapter;
import com.telvivex.sdk.bo.CommentBo;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.handler.ShareDetalTab1Handler;
import com.telvivex.sdk.handler.ShareDetalTab2Handler;
import com.telvivex.sdk.handler.ShareDetalTab3Handler;
import com.telvivex.sdk.intent.LoginInterface;
import com.telvivex.sdk.intent.ShareDetalTab1Interface;
import com.telvivex.sdk.intent.ShareDetalTab2Interface;
import com.telvivex.sdk.intent.ShareDetalTab3Interface;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.intent.SoundInputInterface;
import com.telvivex.sdk.quickaction.ActionItem;
import com.telvivex.sdk.quickaction.QuickAction;
import com.telvivex.sdk.quickaction.QuickAction.OnActionItemClickListener;
import com.telvivex.sdk.sharedpref.ShareBoListKeeper;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.DateUtil;
import com.telvivex.sdk.util.JsonParser;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.Utility;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.MediaController.OnHiddenListener;
import io.vov.vitamio.widget.MediaController.OnShownListener;
import io.vov.vitamio.widget.VideoView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

/**
 * Implements the login, share, voice-input and three tab-callback interfaces so the pager's
 * fragments and shared helpers can call back into this screen; every setSystemUiVisibility call is
 * also guarded by SDK_INT >= 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareDetailActivity extends TelvivexBaseActivity implements LoginInterface, SnsShareInterface, SoundInputInterface,
		ShareDetalTab1Interface, ShareDetalTab2Interface, ShareDetalTab3Interface {
	private ShareDetailPagerAdapter mAdapter;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	DisplayImageOptions options;
	/**
	 * Set to this in onCreate and used as the Context inside anonymous listeners and API
	 * callbacks, where plain this would name the listener.
	 */
	protected ShareDetailActivity instance;
	private VideoView videoView;
	private MediaController mediaController;
	private TextView totalTimeText;
	private ImageView roomPic;
	private ImageButton playPauseBtn;
	private RelativeLayout playView;
	private LinearLayout backBtn;
	private LinearLayout popInfoView;
	private PopupWindow popInfoWin;

	private ShareBo shareBo;
	private InputMethodManager manager;
	/**
	 * Stays 0 until the first onResume has auto-started playback, so later resumes do not press
	 * play again.
	 */
	private int initCode = 0;

	private RelativeLayout speakLay;
	private EditText commentSpeakText;
	private RelativeLayout mainView;
	private boolean isSendingMess = false;
	/**
	 * Toggled in onConfigurationChanged instead of being read from the new configuration, so each
	 * call is treated as a switch between portrait and landscape.
	 */
	private Boolean isFulllScreen = false;
	private ImageButton rightBtn;
	private ImageButton horBtn;
	/**
	 * Bottom margin for the comment row in landscape; starts at 100 px and is replaced once by the
	 * measured keyboard height, the first time the layout listener sees a covered gap over 150 px.
	 */
	private int keybordHorHeight = 100;
	private LinearLayout horRightLay;
	private ImageButton horBtn1;
	private ImageButton horBtn2;
	private ImageButton horBtn3;
	private ImageButton horBtn4;

	private IDanmakuView mDanmakuView;
	private BaseDanmakuParser mParser;
	private RelativeLayout giftLay;
	private TextView accountText;
	private Gift gift;
	private ShareDetalTab1Handler shareDetalTab1Handler;
	private ShareDetalTab2Handler shareDetalTab2Handler;
	private ShareDetalTab3Handler shareDetalTab3Handler;

	private ImageView giftEffectImg;
	private ScaleAnimation heartAni;
	private RelativeLayout giftEffectLay;
	private TextView giftEffectText;

	private List<Gift> giftList;
	private QuickAction numAction;
	private TextView numSpinner;
	/**
	 * Accumulates every fetched page plus comments the user sends while fullscreen (inserted at
	 * index 0); the replay task cycles over it, so entries added during replay join the cycle.
	 */
	private List<CommentBo> allCommentList = new ArrayList<CommentBo>();
	/**
	 * Gift count chosen from Constants.GIFT_NUMS through the quick-action menu; 1 until the user
	 * picks an entry.
	 */
	private int num = 1;
	/**
	 * Incremented for each danmaku added, giving every item a distinct index.
	 */
	private int danMuIndex;

	{
		// Cover, gift icon and gift-effect image share these options: the default room background
		// shows while loading, for an empty URI and on failure, and images are cached in memory
		// and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.xiu_room_default_bg)
				.showImageForEmptyUri(R.drawable.xiu_room_default_bg).showImageOnFail(R.drawable.xiu_room_default_bg).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Simulates a tap on the play button on the first resume only, so the video loads and
		// starts without user action.
		if (initCode == 0) {
			playPauseBtn.performClick();
			initCode++;
		}
	}

	@Override
	public void onBackPressed() {
		// In fullscreen, back rotates to portrait instead of leaving; onConfigurationChanged then
		// restores the portrait layout.
		if (isFulllScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			finish();
		}
	}

	/**
	 * Any message hides the overlay buttons. onShown removes pending message 1 before re-posting
	 * it, so the 3000 ms hide countdown restarts each time the controller appears. Runnables
	 * posted with postDelayed run as callbacks and do not reach handleMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			backBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.GONE);
			horBtn.setVisibility(View.GONE);
			horRightLay.setVisibility(View.GONE);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		isFulllScreen = !isFulllScreen;
		if (isFulllScreen) {
			if (Build.VERSION.SDK_INT >= 11) {
				mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
			mainView.setBackgroundColor(getResources().getColor(R.color.black));
			// Player height is Utility.screenWidth in fullscreen and three quarters of it in
			// portrait; with screenWidth 1080 the portrait player is 810 px tall.
			playView.getLayoutParams().height = Utility.screenWidth;
			// Resets the surface size and refreshes the layout so the video is fitted again to the
			// resized container.
			videoView.getHolder().setFixedSize(0, 0);
			videoView.refreshLayout();
			mDanmakuView.show();
			// Fetches page 1 of comments each time fullscreen is entered; a successful response
			// restarts the danmaku replay.
			this.doGetShareCommentData(1);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) speakLay.getLayoutParams();
			// Lifts the comment row by the stored keyboard height so it sits above the soft
			// keyboard in landscape.
			lp.setMargins(0, 0, 0, keybordHorHeight);
			speakLay.setLayoutParams(lp);
		} else {
			if (Build.VERSION.SDK_INT >= 11) {
				mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			mainView.setBackgroundColor(getResources().getColor(R.color.xiu2_nav_background));
			playView.getLayoutParams().height = Utility.screenWidth * 3 / 4;
			videoView.getHolder().setFixedSize(0, 0);
			videoView.refreshLayout();
			mDanmakuView.hide();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) speakLay.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			speakLay.setLayoutParams(lp);
		}
	}

	/**
	 * Receives the result of the speech-service login started in onCreate; only a completion error
	 * is reported, as a toast.
	 */
	private SpeechListener listener = new SpeechListener() {
		public void onData(byte[] buffer) {
		}

		public void onCompleted(SpeechError error) {
			if (error != null) {
				Toast.makeText(instance, "语音模块加载失败!", Toast.LENGTH_SHORT).show();
			}
		}

		public void onEvent(int eventType, Bundle params) {
		}
	};
	// 以下代码为语音识别所用
	private RecognizerDialog iatDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the replay task and its timer first so the timer thread stops adding danmaku
		// before the view is released.
		stopDanmakuReplay();
		if (videoView != null) {
			videoView.stopPlayback();
		}
		if (mDanmakuView != null) {
			// dont forget release!
			mDanmakuView.release();
			// Nulling the view makes a comment-list response that arrives later return early, and
			// makes addDanmaku a no-op.
			mDanmakuView = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu_activity_share_detail);
		// Without a shareBo extra, or with an id of 0 or less, the activity finishes and returns
		// before any view is wired.
		if (getIntent().getExtras() == null || getIntent().getExtras().get("shareBo") == null) {
			instance.finish();
			return;
		}
		shareBo = (ShareBo) getIntent().getExtras().get("shareBo");
		if (shareBo.getId() <= 0) {
			instance.finish();
			return;
		}
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		backBtn = (LinearLayout) findViewById(R.id.room_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		playView = (RelativeLayout) findViewById(R.id.share_vedio_info);
		// Portrait height is three quarters of the screen width, giving a 4:3 player area.
		playView.getLayoutParams().height = Utility.screenWidth * 3 / 4;
		mainView = (RelativeLayout) findViewById(R.id._main_view);
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (isFulllScreen) {
					Rect r = new Rect();
					mainView.getWindowVisibleDisplayFrame(r);
					// Height hidden below the visible frame. With screenWidth 1080, r.top 0 and
					// r.bottom 480 the gap is 600 > 150, so the keyboard counts as shown and the
					// comment row is displayed. A gap of 150 or less hides the row.
					int diffTemp = Utility.screenWidth - (r.bottom - r.top) - r.top;
					if (diffTemp > 150) {
						// Only adopts a measurement while the stored height is still the initial
						// 150-or-less value, so the first measured keyboard height is kept
						// afterwards.
						if (keybordHorHeight <= 150) {
							keybordHorHeight = diffTemp;
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) speakLay.getLayoutParams();
							lp.setMargins(0, 0, 0, keybordHorHeight);
							speakLay.setLayoutParams(lp);
						}
						speakLay.setVisibility(View.VISIBLE);
					} else {
						speakLay.setVisibility(View.GONE);
					}
				}
			}
		});

		// Any touch on the main view hides the keyboard, and in fullscreen also the gift row;
		// returning false leaves the touch to other listeners.
		mainView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isFulllScreen) {
					giftLay.setVisibility(View.GONE);
				}
				hideSoftKeybord();
				return false;
			}
		});

		roomPic = (ImageView) findViewById(R.id.roomPic);
		roomPic.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(shareBo.getPicUrl(), roomPic, options);
		videoView = (VideoView) findViewById(R.id.VideoView01);
		// Buffers 100 KB (102400 bytes) before playback.
		videoView.setBufferSize(100 * 1024);
		// Each completed playback reports another play for this share; the null handler means the
		// response is ignored.
		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("shareId", String.valueOf(shareBo.getId()));
				ApiClient.getInstance().doPlayAction(null, params);
			}
		});

		mediaController = (MediaController) findViewById(R.id.MediaController01);
		totalTimeText = (TextView) findViewById(R.id.mediacontroller_time_total);
		// In portrait, shows back, menu and rotate buttons and schedules their hiding after 3 s.
		// In landscape, shows the right-hand control column, which is hidden only with the
		// controller.
		mediaController.setOnShownListener(new OnShownListener() {
			@Override
			public void onShown() {
				if (!isFulllScreen) {
					backBtn.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.VISIBLE);
					horBtn.setVisibility(View.VISIBLE);
					if (mHandler != null) {
						mHandler.removeMessages(1);
						mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 3000);
					}
				} else {
					horRightLay.setVisibility(View.VISIBLE);
				}
			}
		});

		// Hides all overlay buttons in both orientations and closes the info popup.
		mediaController.setOnHiddenListener(new OnHiddenListener() {

			@Override
			public void onHidden() {
				backBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.GONE);
				horBtn.setVisibility(View.GONE);
				horRightLay.setVisibility(View.GONE);
				if (popInfoWin != null) {
					popInfoWin.dismiss();
				}
			}
		});

		totalTimeText.setText(DateUtil.getVedioTimeDesc(shareBo.getVedioTime()));
		videoView.setMediaController(mediaController);
		playPauseBtn = (ImageButton) findViewById(R.id.play_pause_btn);
		playPauseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				roomPic.setVisibility(View.GONE);
				// A playing video is paused; otherwise it is loaded if needed and started. The
				// cover picture is hidden either way.
				if (videoView.isPlaying()) {
					videoView.pause();
					playPauseBtn.setSelected(false);
				} else {
					// The tag holds the loaded URL. A null tag means no source is set yet, so the
					// path is set, the spinner is shown until prepared, a play is reported and the
					// first tab's play count goes up. Later taps only resume.
					if (videoView.getTag() == null) {
						playView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
						videoView.setTag(shareBo.getVedioUrl());
						videoView.setVideoPath(shareBo.getVedioUrl());
						videoView.setOnPreparedListener(new OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								playView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
							}
						});
						Map<String, String> params = new HashMap<String, String>();
						params.put("shareId", String.valueOf(shareBo.getId()));
						ApiClient.getInstance().doPlayAction(null, params);
						if (shareDetalTab1Handler != null) {
							shareDetalTab1Handler.playNumPlusOne();
						}
					}
					videoView.start();
					playPauseBtn.setSelected(true);
				}
			}
		});

		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new ShareDetailPagerAdapter(getSupportFragmentManager(), shareBo);
		mPager.setAdapter(mAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Page 1 shows the comment row and page 2 the gift row; any other page hides both.
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 1) {
					speakLay.setVisibility(View.VISIBLE);
				} else {
					speakLay.setVisibility(View.GONE);
				}
				if (arg0 == 2) {
					giftLay.setVisibility(View.VISIBLE);
				} else {
					giftLay.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		giftEffectLay = (RelativeLayout) findViewById(R.id.gift_eff_lay);
		giftEffectImg = (ImageView) findViewById(R.id.gift_effect_img);
		giftEffectText = (TextView) findViewById(R.id.gift_effect_text);
		// Scales the gift-effect layout from 1 to 1.5 around its centre over 1000 ms, then repeats
		// once.
		heartAni = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		heartAni.setRepeatCount(1);
		heartAni.setDuration(1000);
		// Logs in to the speech service with the app-id parameter and creates the recognizer
		// dialog. A failure is only logged, and showIatDialog creates the dialog lazily if it is
		// still null.
		try {
			String param = "appid=" + "YOUR_IFLYTEK_APPID";
			SpeechUser.getUser().login(instance, null, null, param, listener);
			iatDialog = new RecognizerDialog(this);
		} catch (Exception e) {
			Log.e("RecognizerDialog start error:", e.getMessage());
		}
		speakLay = (RelativeLayout) findViewById(R.id.room_speak_row);
		Button sendBtn = (Button) findViewById(R.id.comment_send_btn);
		commentSpeakText = (EditText) findViewById(R.id.comment_speak_text);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, the tap does nothing.
				if (Utility.IS_LOGIN) {
					if (commentSpeakText.getText() == null || commentSpeakText.getText().toString().trim().equals("")) {
						Utility.showToast(instance, "请输入评论!");
					} else {
						// isSendingMess blocks a second send until the success or failure callback
						// resets it.
						if (isSendingMess) {
							Utility.showToast(instance, "评论发送中...");
						} else {
							isSendingMess = true;
							Map<String, String> params = new HashMap<String, String>();
							params.put("userId", String.valueOf(Utility.user.getUserid()));
							params.put("shareId", String.valueOf(shareBo.getId()));
							params.put("content", commentSpeakText.getText().toString());
							ApiClient.getInstance().doCommentAction(new ApiHandler() {

								@Override
								public void onSuccess(String response) {
									hideSoftKeybord();
									isSendingMess = false;
									ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(response);
									// Return code 0 means the comment was accepted. In fullscreen
									// it is pushed to the front of allCommentList and shown at
									// once as the user's own danmaku. Both happen before the field
									// is cleared, because both read its text.
									if (rm.getReturnCode() == 0) {
										if (isFulllScreen) {
											CommentBo bo = new CommentBo();
											bo.setUserId(Utility.user.getUserid());
											bo.setContent(commentSpeakText.getText().toString());
											allCommentList.add(0, bo);
											addDanmaku(commentSpeakText.getText().toString(), true);
										}
										commentSpeakText.setText("");
										Utility.showToast(instance, "评论成功!");
										if (shareDetalTab2Handler != null) {
											shareDetalTab2Handler.refresh();
										}
									} else {
										Utility.showToast(instance, "评论失败!");
									}
								}

								@Override
								public void onFailure(Throwable error, String content) {
									hideSoftKeybord();
									isSendingMess = false;
									Utility.showToast(instance, "出现异常!");
								}
							}, params);
						}
					}
				}

			}
		});
		// 语音转写
		ImageButton mikeBtn = (ImageButton) findViewById(R.id.room_mike_btn);
		mikeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showIatDialog();
			}
		});

		// Assigns rightBtn and horBtn, which the controller listeners above use, so this must run
		// before the controller is first shown.
		initPopInfoView();

		ShareBoListKeeper.addShareBo(instance, shareBo);
		// Right-hand control column shown only in landscape; its four buttons toggle danmaku,
		// comment row and gift row, and return to portrait.
		horRightLay = (LinearLayout) findViewById(R.id.hor_media_control_lay);
		horBtn1 = (ImageButton) findViewById(R.id.right_btn_1);
		horBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles danmaku visibility and swaps the icon to match the new state.
				if (mDanmakuView.isShown()) {
					mDanmakuView.hide();
					horBtn1.setImageResource(R.drawable.xiu2_hor_dan_close);
				} else {
					mDanmakuView.show();
					horBtn1.setImageResource(R.drawable.xiu2_hor_dan_open);
				}

			}
		});
		horBtn2 = (ImageButton) findViewById(R.id.right_btn_2);
		horBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the comment row switches to layout-fullscreen mode, shows the keyboard
				// after 100 ms and hides the controller. Closing it restores the fullscreen flag.
				// hideSoftKeybord also closes it in fullscreen.
				if (speakLay.getVisibility() == View.GONE) {
					speakLay.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= 11) {
						mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showSoftKeybord(0);
						}
					}, 100);

					mediaController.hide1();
				} else {
					speakLay.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT >= 11) {
						mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
					}
				}

			}
		});

		horBtn3 = (ImageButton) findViewById(R.id.right_btn_3);
		horBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (giftLay.getVisibility() == View.GONE) {
					giftLay.setVisibility(View.VISIBLE);
				} else {
					giftLay.setVisibility(View.GONE);
				}
			}
		});

		horBtn4 = (ImageButton) findViewById(R.id.right_btn_4);
		horBtn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same effect as back in fullscreen: requests portrait and lets
				// onConfigurationChanged restore the layout.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);

		// Duplicate merging is off, so repeated comments each appear. At most 80 danmaku are
		// visible at once.
		DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false)
				.setMaximumVisibleSizeInScreen(80);
		if (mDanmakuView != null) {
			// A null stream yields a parser of an empty Danmakus, so the view starts with nothing,
			// and comments are added later through addDanmaku.
			mParser = createParser(null);
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
				}

				@Override
				public void prepared() {
					// Drawing starts once preparation completes; the view stays hidden until
					// fullscreen is entered.
					mDanmakuView.start();
				}
			});
			mDanmakuView.prepare(mParser);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
			mDanmakuView.hide();
		}

		// Last step of onCreate: assigns giftLay, which the touch and page listeners above use.
		initGiftSendView();
	}

	/**
	 * Shows the sent gift's icon and count, for example "共5个" for five, pulses the layout and
	 * hides it after 1000 ms.
	 */
	public void sucessSendGift(Gift gift, int num) {
		ImageLoader.getInstance().displayImage(gift.getImageurl(), giftEffectImg, options);
		giftEffectText.setText("共" + num + "个");
		giftEffectLay.setVisibility(View.VISIBLE);
		giftEffectLay.startAnimation(heartAni);
		giftEffectLay.postDelayed(new Runnable() {
			@Override
			public void run() {
				giftEffectLay.setVisibility(View.GONE);
			}
		}, 1000);
	}

	private void initGiftSendView() {
		giftLay = (RelativeLayout) findViewById(R.id.share_gift_send_lay);
		// The first type-8 gift is the one sent; the list must not be empty, or get(0) below
		// throws.
		giftList = Gift55TableManager.getInstance().getGiftListByType(8);
		numAction = new QuickAction(instance, 1);
		// One item per GIFT_DES entry with the index as id. The clicked position indexes
		// GIFT_NUMS, so the two arrays must stay aligned.
		for (int i = 0; i < Constants.GIFT_DES.length; i++) {
			numAction.addActionItem(new ActionItem(i, Constants.GIFT_DES[i], null));
		}
		numAction.setOnActionItemClickListener(new OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				num = Constants.GIFT_NUMS[pos];
				numSpinner.setText(source.getActionItem(pos).getTitle());
			}
		});

		ImageView giftImg = (ImageView) findViewById(R.id.send_gift_img);
		gift = giftList.get(0);
		ImageLoader.getInstance().displayImage(gift.getImageurl(), giftImg, options);
		numSpinner = (TextView) findViewById(R.id.num_spinner);

		numSpinner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				numAction.show(v);
				numAction.setAnimStyle(4);
			}
		});

		accountText = (TextView) findViewById(R.id.myAccount);
		// Balance text is read from Utility.amount, both here and after each successful send.
		accountText.setText(Utility.amount + "点券");

		Button giftSendBtn = (Button) findViewById(R.id.gift_send_btn);
		giftSendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the chosen gift and count from the logged-in user to the share's owner,
				// tagged with share id and partner kind.
				if (!Utility.IS_LOGIN) {
					showLoginAlert();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					params.put("toUserId", String.valueOf(shareBo.getUserId()));
					params.put("stageId", String.valueOf(gift.getStageid()));
					params.put("stageNum", String.valueOf(num));
					params.put("shareId", String.valueOf(shareBo.getId()));
					params.put("parterId", String.valueOf(ParterEnum.getCurrentParter().getKind()));
					ApiClient.getInstance().doGiftSendAction(new ApiHandler() {

						@Override
						public void onSuccess(String response) {
							ReturnMessage rm = ApiData.getInstance().doGiftSendAction(response);
							// On code 0: toast, balance refresh, gift effect, gifts-tab refresh
							// and a refreshUserInfo broadcast. Otherwise the server's message is
							// shown. Transport failures have no callback here.
							if (rm.getReturnCode() == 0) {
								Utility.showToast(instance, "发送成功!");
								accountText.setText(Utility.amount + "点券");
								sucessSendGift(gift, num);
								try {
									if (shareDetalTab3Handler != null) {
										shareDetalTab3Handler.refresh();
									}
									Intent intent = new Intent("com.telvivex.refreshUserInfo");
									sendBroadcast(intent);
								} catch (Exception e) {
									Log.e("com.telvivex.USER_INFO_CHANGE", "error");
								}
							} else {
								Utility.showToast(instance, rm.getMessage());
							}
						}
					}, params);
				}
			}
		});
	}

	private void showPopSettingsView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Drops the popup below the button, shifted left by dip2px(110) minus 66 px. If
		// dip2px(110) is 330, the popup starts 264 px left of the button.
		popInfoWin.showAsDropDown(v,
				-Utility.dip2px(110) + 66, 0);
	}

	private void initPopInfoView() {
		rightBtn = (ImageButton) findViewById(R.id.pop_info_btn);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopSettingsView(v);
			}
		});
		popInfoView = (LinearLayout) LayoutInflater.from(instance.getApplicationContext()).inflate(R.layout.im_pop_room_info2, null);
		// 110 by 110 dp popup. The background drawable together with outside-touchable and
		// focusable lets a tap outside or back dismiss it.
		popInfoWin = new PopupWindow(popInfoView, Utility.dip2px(110), Utility.dip2px(110), false);
		popInfoWin.setBackgroundDrawable(new BitmapDrawable());
		popInfoWin.setOutsideTouchable(true);
		popInfoWin.setFocusable(true);
		popInfoWin.setAnimationStyle(R.style.AnimationFadeTopRight);

		RelativeLayout groupInfo = (RelativeLayout) popInfoView.findViewById(R.id.group_info_btn_lay);
		// The first item dismisses the popup and follows the share's owner. The room item opens
		// that owner's room without dismissing. The third item dismisses and opens the share
		// sheet.
		groupInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popInfoWin.dismiss();
				doAttentAction();
			}
		});

		RelativeLayout roomBtn = (RelativeLayout) popInfoView.findViewById(R.id.room_btn_lay);
		roomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doInRoomById(String.valueOf(shareBo.getRoomId()));
			}
		});
		RelativeLayout jubaoBtn = (RelativeLayout) popInfoView.findViewById(R.id.jubao_btn_lay);
		jubaoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popInfoWin.dismiss();
				popShareView();
			}
		});

		horBtn = (ImageButton) findViewById(R.id.change_hor_btn);
		horBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests landscape; onConfigurationChanged then applies the fullscreen layout
				// and loads comments for danmaku.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
	}

	@Override
	public void showIatDialog() {
		try {
			// Created lazily when construction in onCreate failed or was skipped. Dictation domain
			// "iat" at 16000 Hz. Recognized text goes to recognizerDialogListener, and any
			// exception is only logged.
			if (iatDialog == null) {
				iatDialog = new RecognizerDialog(this);
			}
			iatDialog.setParameter("cloud_grammar", null);
			iatDialog.setParameter("domain", "iat");
			if ("rate16k".equals("rate8k")) {
				iatDialog.setParameter("sample_rate", "8000");
			} else {
				iatDialog.setParameter("sample_rate", "16000");
			}
			iatDialog.setListener(recognizerDialogListener);
			iatDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			iatDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			iatDialog.show();
			Utility.showToast(instance, "请开始说话!");
		} catch (Exception e) {
			Log.e("showIatDialog", "语音模块启动失败!");
		}
	}

	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each result chunk is parsed from its JSON string and appended, so successive chunks
			// build up in the comment field. Errors are ignored.
			String text = JsonParser.parseIatResult(results.getResultString());
			commentSpeakText.append(text);
		}

		@Override
		public void onError(SpeechError arg0) {
		}
	};

	@Override
	public void popShareView() {
		// Sharing needs login. The text combines the sharer's user id as invite code, the owner's
		// nickname and the title, and the link carries userId and shareId.
		if (!Utility.IS_LOGIN) {
			showLoginAlert();
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("快来玩#ExampleLive社区#邀请码：");
			buffer.append(Utility.user.getUserid());
			buffer.append("，真人视频直播互动，");
			buffer.append(this.shareBo.getUser().getNickName());
			buffer.append("，");
			buffer.append(this.shareBo.getTitle());
			buffer.append("！");
			String url = "http://m.videoshare.example/m/share/list?userId=" + Utility.user.getUserid() + "&shareId=" + this.shareBo.getId();
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(buffer.toString());
			oks.setTitleUrl(url);
			oks.setText(buffer.toString());
			oks.setImageUrl(shareBo.getPicUrl());
			oks.setUrl(url);
			oks.setSite(instance.getString(R.string.app_name));
			oks.setSiteUrl("http://www.videoshare.example");
			oks.setSilent(false);
			oks.show(instance, "");
		}
	}

	public void gotoUserDetailAction(int userId) {
		// The progress dialog is closed only in the success callback of doGoUserDetail.
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		doGoUserDetail(String.valueOf(userId));
	}

	private void doGoUserDetail(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// Sends the viewer's own id as myUserId, so Utility.user must be set even when not logged
		// in.
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {

			@Override
			public void onSuccess(String response) {
				User user = ApiData.getInstance().doGetUserDetailAction(response);
				Utility.closeProgressDialog();
				Intent intent = new Intent(instance, UserDetailActivity.class);
				intent.putExtra("userDetail", user);
				startActivity(intent);
			}
		}, params);
	}

	private void doInRoomById(String roomId) {
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		// Looks the room up by id and opens the first match in RoomActivity; an empty or null list
		// shows a not-found toast.
		ApiClient.getInstance().searchRoomList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				List<Room> roomList = ApiData.getInstance().doParseRoomList(response);
				if (roomList != null && roomList.size() > 0) {
					Room room = roomList.get(0);
					Intent intent = new Intent(instance, RoomActivity.class);
					intent.putExtra("room", room);
					instance.startActivity(intent);
				} else {
					Utility.showToast(instance, "未找到对应的房间!");
				}

			}
		}, params);
	}

	private void doAttentAction() {
		// When not logged in, nothing happens. On return code 0 a toast is shown and an attchange
		// broadcast is sent.
		if (Utility.IS_LOGIN) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(Utility.user.getUserid()));
			params.put("followId", String.valueOf(this.shareBo.getUserId()));
			params.put("usersign", Utility.user.getSign());
			ApiClient.getInstance().doAddAttentionAction(new ApiHandler() {

				@Override
				public void onSuccess(String response) {
					ReturnMessage msg = ApiData.getInstance().doGetReturnMessage(response);
					if (msg.getReturnCode() == 0) {
						Utility.showToast(instance, "新增关注成功!");
						Intent intent = new Intent("com.telvivex.attchange");
						instance.sendBroadcast(intent);
					}
				}
			}, params);
		}
	}

	@Override
	public void showLoginAlert() {
		TelvivexUtil.showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
	}

	@Override
	public void setShareDetalTab1Handler(ShareDetalTab1Handler shareDetalTab1Handler) {
		this.shareDetalTab1Handler = shareDetalTab1Handler;
	}

	@Override
	public void playNewVedio(ShareBo newshareBo) {
		// Ignored when the new share has the same id. Otherwise cover, duration and tab adapter
		// switch to the new share. The tag is cleared and playback paused, so the simulated tap
		// takes the load branch and starts the new URL.
		if (shareBo.getId() != newshareBo.getId()) {
			shareBo = newshareBo;
			ImageLoader.getInstance().displayImage(shareBo.getPicUrl(), roomPic, options);
			totalTimeText.setText(DateUtil.getVedioTimeDesc(shareBo.getVedioTime()));

			mAdapter.setShareBo(shareBo);
			mAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
			videoView.setTag(null);
			if (videoView.isPlaying()) {
				videoView.pause();
			}
			playPauseBtn.performClick();
		}
	}

	@Override
	public void setShareDetalTab2Handler(ShareDetalTab2Handler shareDetalTab2Handler) {
		this.shareDetalTab2Handler = shareDetalTab2Handler;
	}

	private void showSoftKeybord(int flags) {
		commentSpeakText.requestFocus();
		manager.showSoftInput(commentSpeakText, flags);
	}

	/**
	 * Hides the keyboard from whichever view has focus. In fullscreen it also closes the comment
	 * row and restores the fullscreen flag, undoing what the comment-row button did.
	 */
	private void hideSoftKeybord() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		if (isFulllScreen) {
			speakLay.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= 11) {
				mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	public void appendText(String text) {
		// Replaces the field's contents with the given text rather than appending to it.
		commentSpeakText.setText("");
		commentSpeakText.append(text);
	}

	/**
	 * With a stream, loads it in Bili format. An IllegalDataException is only printed, and the
	 * parser is still built from the loader's data source.
	 */
	private BaseDanmakuParser createParser(InputStream stream) {
		if (stream == null) {
			return new BaseDanmakuParser() {
				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;
	}

	private void addDanmaku(CommentBo bo) {
		// Comments whose userId matches the current user are drawn in the self colour.
		if (bo.getUserId() == Utility.user.getUserid()) {
			addDanmaku(bo.getContent(), true);
		} else {
			addDanmaku(bo.getContent(), false);
		}
	}

	/**
	 * Called from both the UI thread and the replay timer thread. Does nothing after the view has
	 * been released in onDestroy.
	 */
	private void addDanmaku(String comment, Boolean isself) {
		if (mDanmakuView != null) {
			BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
			if (danmaku != null) {
				danmaku.text = comment;
				danmaku.padding = 5;
				danmaku.priority = 1;
				danmaku.isLive = false;
				danmaku.index = danMuIndex++;
				// Scheduled 1000 ms after the view's current time, scrolling right to left.
				danmaku.time = mDanmakuView.getCurrentTime() + 1000;
				// Text size scales with screen density: density 3.0 gives 28 × 2.4 = 67.2, density
				// 2.0 gives 39.2.
				danmaku.textSize = 28 * (mParser.getDisplayer().getDensity() - 0.6f);
				if (isself) {
					danmaku.textColor = 0xff7e00;
				} else {
					danmaku.textColor = 0xffffffff;
				}
				danmaku.textShadowColor = 0x191919;
				mDanmakuView.addDanmaku(danmaku);
			}
		}
	}

	// 获取评论内容
	private void doGetShareCommentData(int pageNo) {
		// Requests up to 100 comments of the given page; this class requests only page 1. Entries
		// accumulate across fetches, since the list is not cleared here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("shareId", String.valueOf(shareBo.getId()));
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(100));
		ApiClient.getInstance().getCommentList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// The view is null after onDestroy; returning here keeps a late response from
				// starting a new replay.
				if (mDanmakuView == null) {
					return;
				}
				List<CommentBo> commentBoList = ApiData.getInstance().doParseCommentBoList(response);
				allCommentList.addAll(commentBoList);
				// A new Timer is created on every successful page load; the previous replay loop
				// and its timer are stopped first, so only one loop runs over allCommentList.
				stopDanmakuReplay();
				timer = new Timer();
				addTask = new AsyncAddTask();
				timer.schedule(addTask, 0);
			}
		}, params);
	}

	/**
	 * Created up front so stopDanmakuReplay can cancel it before any fetch. A cancelled Timer
	 * accepts no more tasks, so each fetch creates a new one.
	 */
	Timer timer = new Timer();
	private AsyncAddTask addTask;

	/**
	 * Cancelling the task sets its stopped flag, so a loop already inside run exits after its
	 * current sleep. Cancelling the timer ends its thread.
	 */
	private void stopDanmakuReplay() {
		if (addTask != null) {
			addTask.cancel();
		}
		timer.cancel();
	}

	@Override
	public void setShareDetalTab3Handler(ShareDetalTab3Handler shareDetalTab3Handler) {
		this.shareDetalTab3Handler = shareDetalTab3Handler;
	}

	/**
	 * TimerTask.cancel does not interrupt a run already in progress, so cancel also sets a
	 * volatile flag that the loop checks on every pass.
	 */
	class AsyncAddTask extends TimerTask {
		private volatile boolean stopped = false;

		@Override
		public boolean cancel() {
			stopped = true;
			return super.cancel();
		}

		@Override
		public void run() {
			// With 3 comments, i = 0, 1 and 2 add one each, one second apart. At i = 3, i / 3
			// becomes 1, so after the first comment of the second round an extra 5 s pause marks
			// the loop's restart. The size is re-read on every pass.
			if (allCommentList != null && allCommentList.size() > 0) {
				int num = 0;
				// The loop runs on the timer thread up to Integer.MAX_VALUE iterations and keeps
				// adding danmaku until this task is cancelled.
				for (int i = 0; i < Integer.MAX_VALUE && !stopped; i++) {
					addDanmaku(allCommentList.get(i % allCommentList.size()));
					SystemClock.sleep(1000);
					if ((i / allCommentList.size()) != num) {
						num = i / allCommentList.size();
						SystemClock.sleep(5000);
					}
				}
			}
		}
	}
}
