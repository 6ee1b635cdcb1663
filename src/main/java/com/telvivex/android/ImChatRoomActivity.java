/*
 * Runs one group chat room: it reads the "groupIm" extra, caches the group's members from the
 * local database, builds a text/voice input bar, and shows a voice-message list that pages upward
 * above a set of tabs. The more-actions panel and the emoji panel are popups sized to the soft
 * keyboard's measured height. Until that height is known, button clicks leave a pending flag that
 * the global-layout listener acts on. A background thread logs into the group socket, and
 * MyHandler then saves incoming frames, sends voice messages to the list and other kinds to the
 * ChatHandler a tab fragment registers. Voice and picture uploads answer through shared response
 * handlers, which then send the returned file id over the socket.
 */
package com.telvivex.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivex.androidim.EmoListActivity;
import com.telvivex.androidim.ImFaceFragment;
import com.telvivex.androidim.ImFaceTabFragment;
import com.telvivex.androidim.SoundMeter;
import com.telvivex.androidim.adapter.ChatSoundViewAdapter;
import com.telvivex.androidim.adapter.ImChatTabAdapter;
import com.telvivex.androidim.intent.GifEmoInterface;
import com.telvivex.androidim.intent.PicInterface;
import com.telvivex.androidim.listview.InfiniteScrollListView;
import com.telvivex.androidim.listview.InfiniteScrollListView.LoadingMode;
import com.telvivex.androidim.listview.InfiniteScrollListView.StopPosition;
import com.telvivex.androidim.model.BaseModel;
import com.telvivex.androidim.model.CmdEnum;
import com.telvivex.androidim.sharedpref.ImVersionKeeper;
import com.telvivex.androidim.socket.ImServer;
import com.telvivex.androidim.socket.MessageHandler;
import com.telvivex.androidim.sqllite.EmoDetail;
import com.telvivex.androidim.sqllite.GroupSystemMessage;
import com.telvivex.androidim.sqllite.GroupUsers;
import com.telvivex.sdk.AlbumActivity;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.handler.ShareDetalTab1Handler;
import com.telvivex.sdk.intent.ChatHandler;
import com.telvivex.sdk.intent.ImRoomTab1Interface;
import com.telvivex.sdk.intent.ImRoomTab3Interface;
import com.telvivex.sdk.intent.ShareDetalTab1Interface;
import com.telvivex.sdk.sqllite.GroupIm;
import com.telvivex.sdk.sqllite.GroupMessage;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyAlertDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Activity that also serves as the callback target for its emoji, tab and picture fragments
 * through the implemented interfaces, so those fragments reach back into this screen's popups,
 * handler and group id.
 */
public class ImChatRoomActivity extends TelvivexBaseActivity implements GifEmoInterface, ShareDetalTab1Interface,
				ImRoomTab1Interface, PicInterface, ImRoomTab3Interface {
	/**
	 * Self reference, set first in onCreate, used as the Context inside anonymous listeners and
	 * callbacks.
	 */
	private ImChatRoomActivity instance;
	private InfiniteScrollListView mListView;
	private InputMethodManager manager;
	/**
	 * Either ImFaceTabFragment or ImFaceFragment, chosen by SDK level in initPopFaceView and
	 * placed in the emoji panel's frame.
	 */
	private Fragment imFaceFragment;
	private LinearLayout popInfoView;
	private PopupWindow popInfoWin;
	
	/**
	 * Created at the end of onCreate; handles the voice upload response and forwards the server's
	 * file id and length to the socket.
	 */
	private AsyncHttpResponseHandler soundHandler;
	// 语音
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_tooshort;
	private RelativeLayout wordSayLay, soundView;
	private View rcChat_popup;
	private TextView longPressToSayBtn,cancleTextView;
	private SoundMeter mSensor;
	private ImageView volume,faceImg, addImg,chatModeBtn;
	private String voiceName;
	private LinearLayout leftBtn;
	private Button sendBtn;
	private EditText mEditTextContent;
	/**
	 * Wall-clock millis of press and release; their difference is the recorded length, and
	 * startVoiceT also names the audio file.
	 */
	private long startVoiceT, endVoiceT;
	private RelativeLayout gifPopView;
	private GifImageView gifPopImg;
	private ProgressBar gifLoadingView;
	private PopupWindow gifPop;
	private ImChatTabAdapter tab1Adapter;
	/**
	 * Touch position inside the emoji panel, stored by setFaceGifPopPosition and read by
	 * showFaceGifPop to place the preview above the touched item.
	 */
	private int gifPosX, gifPosY;
	private int groupId;
	private GroupIm groupIm;
	private TabPageIndicator mIndicator;
	private ViewPager mPager;

	/**
	 * Root view height, written only when the keyboard is first measured; until then it is 0, so
	 * the touch mapping in the interceptors uses it unset.
	 */
	private int screenHeight = 0;
	private int statusHeight = 0;
	private RelativeLayout moreFacePopView, moreLayPopView, mView;
	private List<GroupMessage> groupMessageList = new ArrayList<GroupMessage>();
	/**
	 * Starts at 100, below the 150 threshold used everywhere to mean "keyboard not yet measured";
	 * the global-layout listener replaces it with the real keyboard height the first time the
	 * keyboard opens.
	 */
	private int keybordHeight = 100;
	/**
	 * Pending requests from the add and face buttons, consumed by the global-layout listener once
	 * the keyboard height has been measured.
	 */
	private Boolean isClickAdd = false;
	private Boolean isClickFace = false;
	private PopupWindow moreFacePop;
	private PopupWindow moreLayPop;
	/**
	 * Records which panel was last on top: 1 after the add panel shows or the face panel hides, 2
	 * after the face panel shows or the add panel hides, 0 after a touch outside either panel.
	 */
	private int popWindowIndex = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Receives socket frames once doSocketStart registers it with MessageHandler.
	 */
	MyHandler ttsHandler = new MyHandler(this);
	/**
	 * True while the "too short" hint is up, so the delayed "recording" hint posted on press does
	 * not reappear over it.
	 */
	private boolean isShosrt = false;
	/**
	 * True in voice mode; onTouchEvent only drives recording while this is set.
	 */
	private boolean btn_vocie = false;
	/**
	 * Recording state for onTouchEvent: 1 means idle, 2 means a recording started on ACTION_DOWN
	 * and waits for ACTION_UP.
	 */
	private int flag = 1;
	/**
	 * Milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	private Handler mHandler = new Handler();
	/**
	 * Registered by a tab fragment through setChatHandler; receives every message whose kind is
	 * not 1. It stays null until a fragment registers, and messages arriving before that are only
	 * saved.
	 */
	private ChatHandler chatHandler;

	private ChatSoundViewAdapter mAdapter;

	/**
	 * Shows the same default drawable while loading, for an empty URI and on failure, caches in
	 * memory and on disk, and decodes as RGB_565, which uses two bytes per pixel instead of four.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().//
					showImageOnLoading(R.drawable.xiu2_im_default_bg).//
					showImageForEmptyUri(R.drawable.xiu2_im_default_bg).//
					showImageOnFail(R.drawable.xiu2_im_default_bg).cacheInMemory(true).//
					cacheOnDisk(true).//
					bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Handles the picture upload response; on code 0 it sends info.id as a picture message over
	 * the socket.
	 */
	private AsyncHttpResponseHandler picHander;
	/**
	 * Members of this group keyed by user id, filled once in onCreate and read by
	 * addNewGroupMessage for nicknames.
	 */
	private SparseArray<GroupUsers> groupUsersArray = new SparseArray<GroupUsers>();

	// 图片选择
	private static final int ACTIVITY_GET_IMAGE = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult treats the gallery and crop
	 * results alike and reads the camera result from the temp file.
	 */
	private static final int ACTIVITY_TAKE_IMAGE = 1;
	private static final int ACTIVITY_IMAGE_CROP = 2;

	/**
	 * Leaves the group's socket session before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		ImServer.getInstance().logoutIm();

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im2_activity_chat);
		instance = this;
		// The extra must be present; its group id drives every query, upload and socket call
		// below.
		groupIm = (GroupIm) this.getIntent().getExtras().get("groupIm");
		groupId = groupIm.getGroupId();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The status bar height is read this early because showFaceGifPop subtracts it when
		// placing the GIF preview.
		statusHeight = getStatusHeight(instance);

		leftBtn = (LinearLayout) findViewById(R.id.room_back_btn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		// Seeds the member cache from the local database. USER_LIST_IM frames later rewrite the
		// database rows, and this array is filled only here.
		List<GroupUsers> groupUsersList = DataSupport.where("groupId = ? ", String.valueOf(groupId)).find(GroupUsers.class);
		if (groupUsersList != null) {
			for (GroupUsers us : groupUsersList) {
				groupUsersArray.put(us.getUserId(), us);
			}
		}

		// Order matters: initView creates the edit text and mode views the popup listeners use,
		// the panels exist before any click, and initData sets up the list before doSocketStart
		// can deliver messages into it.
		initView();
		initPopMoreView();
		initPopFaceView();
		initPopInfoView();
		initData();
		doSocketStart();
		// A response with code 0 carries info.id and info.length, which go to the socket as a
		// voice message. Any other code shows "发送失败!" (send failed), and parse errors are
		// swallowed.
		soundHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Utility.closeProgressDialog();
				Utility.showToast(instance, "请求异常");
			}

			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				try {
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.getInt("code") == 0) {
						JSONObject infoJson = jsonObj.getJSONObject("info");
						int soundLength = infoJson.getInt("length");
						ImServer.getInstance().SendSoundMessage(infoJson.getLong("id"), groupId, soundLength);
					} else {
						Utility.showToast(instance, "发送失败!");
					}
				} catch (Exception e) {

				}
			}
		};

	}

	/**
	 * Builds the 110dp square menu behind the top-right button, with entries for group info,
	 * entering the linked live room, and report, which only shows a thank-you toast.
	 */
	private void initPopInfoView() {
		ImageButton rightBtn2 = (ImageButton) findViewById(R.id.pop_info_btn);
		rightBtn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPopSettingsView(v);
			}
		});

		popInfoView = (LinearLayout) LayoutInflater.from(instance.getApplicationContext()).inflate(
						R.layout.im_pop_room_info, null);
		popInfoWin = new PopupWindow(popInfoView, Utility.dip2px(110), Utility.dip2px(110), false);
		// A background drawable is set because PopupWindow needs one on older platforms for
		// outside touches and back to dismiss it.
		popInfoWin.setBackgroundDrawable(new BitmapDrawable());
		popInfoWin.setOutsideTouchable(true);
		popInfoWin.setFocusable(true);
		popInfoWin.setAnimationStyle(R.style.AnimationFadeTopRight);
		RelativeLayout groupInfo = (RelativeLayout) popInfoView.findViewById(R.id.group_info_btn_lay);
		groupInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popInfoWin.dismiss();
				Intent intent = new Intent();
				intent.setClass(instance, ImGroupInfoActivity.class);
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
		});

		RelativeLayout roomBtn = (RelativeLayout) popInfoView.findViewById(R.id.room_btn_lay);
		roomBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A room id of 0 falls back to the group id; for example, room id 0 with group id
				// 42 opens room "42".
				int _roomId = 0;
				if (groupIm.getRoomId() == 0) {
					_roomId = groupIm.getGroupId();
				} else {
					_roomId = groupIm.getRoomId();
				}
				doInRoomById(String.valueOf(_roomId));
			}

		});

		RelativeLayout jubaoBtn = (RelativeLayout) popInfoView.findViewById(R.id.jubao_btn_lay);
		jubaoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popInfoWin.dismiss();
				Utility.showToast(instance, "感谢您的举报,我们将尽快处理!");
			}

		});

	}

	private void showPopSettingsView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Shifts the menu left by its own width minus 66 px so it hangs below and left of the
		// button; for example, if dip2px(110) returns 220, the x offset is -154.
		popInfoWin.showAsDropDown(v, -Utility.dip2px(110) + 66, 0);
	}

	/**
	 * 初始化更多功能弹窗
	 */
	public void initPopMoreView() {
		// Wires the add button, builds the more-actions panel and its touch interceptor, and
		// registers the layout listener that measures the keyboard and drives both panels.
		mView = (RelativeLayout) findViewById(R.id.main_view);

		addImg = (ImageView) findViewById(R.id.btn_send_add);
		// Each click returns to text mode first. With the keyboard unmeasured it only requests the
		// keyboard, leaving isClickAdd for the layout listener. With the panel showing it reorders
		// or closes panels. Otherwise it opens the keyboard and lays the panel over it.
		addImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				longPressToSayBtn.setVisibility(View.GONE);
				wordSayLay.setVisibility(View.VISIBLE);
				btn_vocie = false;
				chatModeBtn.setImageResource(R.drawable.im_chat_mike);
				mEditTextContent.requestFocus();
				isClickAdd = true;
				if (keybordHeight <= 150) {
					showSoftKeybord(0);
				} else if (moreLayPop.isShowing()) {
					// Both panels are up and the face panel is on top (index 2), so the add panel
					// is dismissed and shown again to bring it in front.
					if (moreFacePop.isShowing() && popWindowIndex == 2) {
						hideAddPop();
						showAddPop();
					} else if (moreFacePop.isShowing()) {
						hideFacePop();
						hideAddPop();
					} else {
						hideAddPop();
					}
				} else {
					showSoftKeybord(1);
					// The panel takes the keyboard's height so it exactly covers the keyboard area
					// at the bottom of the screen.
					moreLayPop.setHeight(keybordHeight);
					moreLayPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
					showAddPop();
				}
			}
		});

		moreLayPopView = (RelativeLayout) LayoutInflater.from(instance.getApplicationContext()).inflate(
						R.layout.im_pop_chat_more, null);

		// Created full size; the height is replaced with the keyboard height before every show.
		moreLayPop = new PopupWindow(moreLayPopView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, false);
		moreLayPop.setBackgroundDrawable(new BitmapDrawable());
		moreLayPop.setOutsideTouchable(true);
		// Not focusable, so the edit text keeps focus and the keyboard is not dismissed when the
		// panel appears.
		moreLayPop.setFocusable(false);
		moreLayPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		moreLayPop.setAnimationStyle(0);

		// For ACTION_OUTSIDE, the event y is relative to the panel's top, so screenHeight -
		// keybordHeight is added to map it into window coordinates. For example, with 1920 and
		// 700, a touch at y -50 maps to 1170. A touch inside faceImg or addImg returns true, which
		// stops PopupWindow's own outside dismissal and leaves the button's click handler in
		// charge. Any other outside touch resets the index and lets the panel close.
		moreLayPop.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					int[] location = new int[2];
					faceImg.getLocationInWindow(location);
					int btn_rc_Y = location[1];
					int btn_rc_X = location[0];
					Rect globeRect = new Rect();
					faceImg.getLocalVisibleRect(globeRect);

					float _x = event.getX();
					float _y = screenHeight - keybordHeight + event.getY();

					if ((_y > btn_rc_Y) && (_x > btn_rc_X) && (_y < (globeRect.height() + btn_rc_Y))
									&& (_x < (globeRect.width() + btn_rc_X))) {
						return true;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					int[] location = new int[2];
					addImg.getLocationInWindow(location);
					int btn_rc_Y = location[1];
					int btn_rc_X = location[0];
					Rect globeRect = new Rect();
					addImg.getLocalVisibleRect(globeRect);

					float _x = event.getX();
					float _y = screenHeight - keybordHeight + event.getY();

					if ((_y > btn_rc_Y) && (_x > btn_rc_X) && (_y < (globeRect.height() + btn_rc_Y))
									&& (_x < (globeRect.width() + btn_rc_X))) {
						return true;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindowIndex = 0;
				}
				return false;
			}
		});

		mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				// A height difference above 150 px means the keyboard is open. The measurement
				// runs only while keybordHeight is still unmeasured.
				int heightDiff = mView.getRootView().getHeight() - mView.getHeight();
				if ((heightDiff > 150) && (keybordHeight <= 150)) {
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

					Rect r = new Rect();
					mView.getWindowVisibleDisplayFrame(r);

					screenHeight = mView.getRootView().getHeight();
					// Keyboard height is root height minus visible frame height minus the status
					// bar top. For example, root 1920 with a visible frame from 75 to 1220 (1145
					// high) gives 1920 - 1145 - 75 = 700.
					keybordHeight = (screenHeight - (r.bottom - r.top)) - frame.top;

					// Completes a click made before the keyboard height was known, now that the
					// panel can be sized.
					if (isClickAdd) {
						isClickAdd = false;
						moreLayPop.setHeight(keybordHeight);
						moreLayPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
						showAddPop();
					}
					if (isClickFace) {
						isClickFace = false;
						showSoftKeybord(1);
						moreFacePop.setHeight(keybordHeight);
						showFacePop();
					}

				} else if ((heightDiff <= 150) && (keybordHeight >= 150)) {
					hideAddPop();
					hideFacePop();
				}
			}
		});

		picHander = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Utility.closeProgressDialog();
				Utility.showToast(instance, "请求异常");
			}

			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				try {
					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.getInt("code") == 0) {
						JSONObject infoJson = jsonObj.getJSONObject("info");
						// Only the server-assigned file id goes over the socket; the image itself
						// was already uploaded.
						ImServer.getInstance().SendPicMessage(infoJson.getLong("id"), groupId);
					} else {
						Utility.showToast(instance, "发送失败!");
					}
				} catch (Exception e) {

				}
			}
		};

		LinearLayout morePicBtn = (LinearLayout) moreLayPopView.findViewById(R.id.more_pic);
		// Offers "拍照" (camera) as the positive button and "相册" (album) as the negative one. The
		// camera writes to temp.jpg in external storage, which onActivityResult reads back under
		// ACTIVITY_TAKE_IMAGE.
		morePicBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeybord();
				MyAlertDialog.Builder netStatusDialog = new MyAlertDialog.Builder(instance);
				netStatusDialog.setTitle("发送图片");
				netStatusDialog.setMessage("发送图片");
				netStatusDialog.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(), "temp.jpg")));
						startActivityForResult(intent, ACTIVITY_TAKE_IMAGE);

						dialog.dismiss();
					}
				});
				netStatusDialog.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Asks for any openable image; the result arrives as ACTIVITY_GET_IMAGE,
						// either as a bitmap under "data" or as a content URI.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						intent.putExtra("return-data", true);
						startActivityForResult(intent, ACTIVITY_GET_IMAGE);

						dialog.dismiss();
					}
				});
				netStatusDialog.show();
			}
		});

		LinearLayout moreGiftBtn = (LinearLayout) moreLayPopView.findViewById(R.id.more_gift);
		moreGiftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		LinearLayout moreEmoBtn = (LinearLayout) moreLayPopView.findViewById(R.id.more_emo);
		moreEmoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before leaving for the emoji download list.
				hideSoftKeybord();
				gotoEmoListDownLoad();
			}
		});

	}

	/**
	 * 初始化表情界面
	 */
	public void initPopFaceView() {
		// The face button follows the same three cases as the add button, using isClickFace and
		// popWindowIndex 1 as the "add panel on top" signal.
		faceImg = (ImageView) findViewById(R.id.face_add_btn);
		faceImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditTextContent.requestFocus();
				// On the first click the panel view still hangs hidden on the decor view, added
				// further down. It is detached here because a view with a parent cannot become
				// popup content.
				if (moreFacePopView.getVisibility() == View.GONE) {
					moreFacePopView.setVisibility(View.VISIBLE);
					ViewGroup decor = (ViewGroup) instance.getWindow().getDecorView();
					decor.removeView(moreFacePopView);
				}

				if (keybordHeight <= 150) {
					isClickFace = true;
					showSoftKeybord(0);
				} else if (moreFacePop.isShowing()) {
					if (moreLayPop.isShowing() && popWindowIndex == 1) {
						hideFacePop();
						showFacePop();
					} else if (moreLayPop.isShowing()) {
						hideAddPop();
						hideFacePop();
					} else {
						hideFacePop();
					}
				} else {
					showSoftKeybord(1);
					moreFacePop.setHeight(keybordHeight);
					showFacePop();
				}
			}

		});

		// The panel is inflated into the decor view, hidden, so the fragment transaction below
		// finds R.id.face_frame in the activity's view tree; the face button detaches it before
		// the first show.
		ViewGroup decor = (ViewGroup) instance.getWindow().getDecorView();
		moreFacePopView = (RelativeLayout) LayoutInflater.from(instance.getApplicationContext()).inflate(
						R.layout.im_face_frame, null);
		moreFacePopView.setVisibility(View.GONE);
		decor.addView(moreFacePopView);

		// Platform levels above 13 get the tabbed emoji fragment, and older ones get the plain
		// one.
		if (Utility.sdkInt > 13) {
			imFaceFragment = new ImFaceTabFragment();
		} else {
			imFaceFragment = new ImFaceFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.face_frame, imFaceFragment).commit();

		moreFacePop = new PopupWindow(moreFacePopView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, false);
		moreFacePop.setBackgroundDrawable(new BitmapDrawable());
		moreFacePop.setOutsideTouchable(true);
		moreFacePop.setFocusable(false);
		moreFacePop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		moreFacePop.setAnimationStyle(0);

		// Same outside-touch handling as the more-actions panel: touches on the face or add button
		// are consumed, and any other outside touch resets the index and lets this panel close.
		moreFacePop.setTouchInterceptor(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					int[] location = new int[2];
					faceImg.getLocationInWindow(location);
					int btn_rc_Y = location[1];
					int btn_rc_X = location[0];
					Rect globeRect = new Rect();
					faceImg.getLocalVisibleRect(globeRect);

					float _x = event.getX();
					float _y = screenHeight - keybordHeight + event.getY();

					if ((_y > btn_rc_Y) && (_x > btn_rc_X) && (_y < (globeRect.height() + btn_rc_Y))
									&& (_x < (globeRect.width() + btn_rc_X))) {
						return true;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					int[] location = new int[2];
					addImg.getLocationInWindow(location);
					int btn_rc_Y = location[1];
					int btn_rc_X = location[0];
					Rect globeRect = new Rect();
					addImg.getLocalVisibleRect(globeRect);

					float _x = event.getX();
					float _y = screenHeight - keybordHeight + event.getY();

					if ((_y > btn_rc_Y) && (_x > btn_rc_X) && (_y < (globeRect.height() + btn_rc_Y))
									&& (_x < (globeRect.width() + btn_rc_X))) {
						return true;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindowIndex = 0;
				}
				return false;
			}

		});

		gifPopView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.im_item_face_gif_pop, null);
		gifPopImg = (GifImageView) gifPopView.findViewById(R.id.gift_im_img);
		gifLoadingView = (ProgressBar) gifPopView.findViewById(R.id.loading_progress);

		// Non-focusable preview popup that wraps its content, used to show an animated emoji while
		// it is pressed.
		gifPop = new PopupWindow(gifPopView, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, false);
		gifPop.setBackgroundDrawable(new BitmapDrawable());
		gifPop.setOutsideTouchable(true);
		gifPop.setFocusable(false);
		gifPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		gifPop.setAnimationStyle(0);

	}

	@Override
	public void showFaceGifPop(EmoDetail detail) {
		gifLoadingView.setVisibility(View.VISIBLE);
		int popX = Utility.dip2px(160) / 2;

		int _x = Math.min(Math.max((gifPosX - popX), Utility.dip2px(10)), Utility.screenWidth - popX * 2
						- Utility.dip2px(10));
		int _y = (screenHeight - statusHeight - keybordHeight) + gifPosY - popX - Utility.dip2px(20);

		gifPop.showAtLocation(mView, Gravity.LEFT | Gravity.TOP, _x, _y);
		final String url = detail.getUrl();
		// A cached file is decoded directly; otherwise the URL is downloaded into the image
		// loader's disk-cache directory under a HashCodeFileNameGenerator name and decoded on
		// success.
		File cache = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
		if (cache != null) {
			final String imgPath = ImageLoader.getInstance().getDiskCache().get(url).getAbsolutePath();
			try {
				GifDrawable gifFromResource = new GifDrawable(new File(imgPath));
				gifLoadingView.setVisibility(View.GONE);
				gifPopImg.setImageDrawable(gifFromResource);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String fileDic = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath();
			String filePath = fileDic + "/" + new HashCodeFileNameGenerator().generate(url);

			FinalHttp fh = new FinalHttp();
			fh.download(url, filePath, true, new AjaxCallBack<File>() {
				@Override
				public void onLoading(long count, long current) {

				}

				@Override
				public void onSuccess(File t) {
					try {
						GifDrawable gifFromResource = new GifDrawable(t);
						gifLoadingView.setVisibility(View.GONE);
						gifPopImg.setImageDrawable(gifFromResource);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}

	}

	@Override
	public void hideFaceGifPop() {
		gifPop.dismiss();
	}

	@Override
	public void setFaceGifPopPosition(int x, int y) {
		gifPosX = x;
		gifPosY = y;
	}

	/**
	 * Runs off the main thread: registers ttsHandler as the frame receiver, then logs into this
	 * group. MyHandler calls it again after a LOGIN_SERVER frame.
	 */
	private void doSocketStart() {
		new Thread() {
			@Override
			public void run() {
				MessageHandler.getInstance().setHandler(getHandler());
				ImServer.getInstance().loginIm(groupId);
			}
		}.start();
	}

	/**
	 * Both panels anchor to the bottom of the root view; the index tells the button handlers which
	 * panel is on top.
	 */
	public void showFacePop() {
		moreFacePop.showAtLocation(mView.getRootView(), Gravity.BOTTOM, 0, 0);
		popWindowIndex = 2;
	}

	public void hideFacePop() {
		// The null check lets this run before the panel is built.
		if (moreFacePop != null) {
			moreFacePop.dismiss();
			popWindowIndex = 1;
		}
	}

	public void showAddPop() {
		moreLayPop.showAtLocation(mView.getRootView(), Gravity.BOTTOM, 0, 0);
		popWindowIndex = 1;
	}

	public void hideAddPop() {
		if (moreLayPop != null) {
			moreLayPop.dismiss();
			popWindowIndex = 2;
		}
	}

	public void initView() {
		soundView = (RelativeLayout) findViewById(R.id.share_vedio_info);
		// The header area is 3:4 of the screen width; for example, a width of 1080 gives a height
		// of 810.
		soundView.getLayoutParams().height = Utility.screenWidth * 3 / 4;
		ImageView roomImg = (ImageView) findViewById(R.id.share_vedio_img);
		imageLoader.displayImage("http://image5.chatroom.example/" + groupIm.getRoomId() + ".jpg", roomImg, options);

		sendBtn = (Button) findViewById(R.id.btn_send);
		sendBtn.setVisibility(View.GONE);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		longPressToSayBtn = (TextView) findViewById(R.id.press_to_say);
		wordSayLay = (RelativeLayout) findViewById(R.id.word_say_lay);

		cancleTextView = (TextView) findViewById(R.id.cancle_text);
		chatModeBtn = (ImageView) findViewById(R.id.chat_mode_btn);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		mSensor = new SoundMeter();
		mEditTextContent = (EditText) findViewById(R.id.chat_sendmessage);
		// Trimmed non-empty text swaps the add button for the send button, and clearing the text
		// swaps them back.
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString().trim();
				if ((text != null) && (!text.equals(""))) {
					sendBtn.setVisibility(View.VISIBLE);
					addImg.setVisibility(View.GONE);
				} else {
					sendBtn.setVisibility(View.GONE);
					addImg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		chatModeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the text row and the hold-to-talk button. Entering voice mode
				// hides the keyboard, and onTouchEvent only records while btn_vocie is true.
				if (btn_vocie) {
					longPressToSayBtn.setVisibility(View.GONE);
					wordSayLay.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatModeBtn.setImageResource(R.drawable.im_chat_mike);
					mEditTextContent.requestFocus();
				} else {
					hideSoftKeybord();
					longPressToSayBtn.setVisibility(View.VISIBLE);
					wordSayLay.setVisibility(View.GONE);
					btn_vocie = true;
					chatModeBtn.setImageResource(R.drawable.im_chat_keybord);
				}
			}
		});
		// Returns false so the touch is not consumed here; recording runs in the activity's
		// onTouchEvent, which receives touches that no view consumes.
		longPressToSayBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

	public void initData() {
		mPager = (ViewPager) findViewById(R.id.pager);
		// Tab pages come from ImChatTabAdapter for this group; a tab fragment can register the
		// chatHandler that takes non-voice messages.
		tab1Adapter = new ImChatTabAdapter(getSupportFragmentManager(), groupId);

		mPager.setAdapter(tab1Adapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		mListView = (InfiniteScrollListView) findViewById(R.id.chat_listview);
		{
			// A blank footer is added without selection so the last voice item is not flush with
			// the bottom.
			LinearLayout addPageLayout = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.xiu2_blank_view,
							null);
			mListView.addFooterView(addPageLayout, null, false);
		}
		{// 头部自定义的视图
			mListView.setLoadingMode(LoadingMode.SCROLL_TO_TOP);// 滚动到顶部触发加载
			mListView.setStopPosition(StopPosition.REMAIN_UNCHANGED);// 保持现在的内容停留

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListView.setLoadingView(layoutInflater.inflate(R.layout.loading_view_demo, null));
		}

		// The adapter shares groupMessageList with MyHandler, which appends voice messages and
		// calls setGroupMessageList and notifyDataSetChanged.
		mAdapter = new ChatSoundViewAdapter(this, groupMessageList, groupId);
		mListView.setAdapter(mAdapter);
		mAdapter.setmListView(mListView);

		mAdapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);// 保持现在的内容停留
		mAdapter.setLoadingMode(LoadingMode.SCROLL_TO_TOP);// 滚动到顶部触发加载
		mAdapter.setRowEnabled(false);
		// Any touch on the list hides the keyboard; returning false keeps scrolling working.
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeybord();
				return false;
			}
		});
		// Loads the first page of history; later pages load when the list is scrolled to the top.
		mAdapter.onScrollNext();
	}

	private void showSoftKeybord(int flags) {
		// Callers pass 0 or 1, and 1 is InputMethodManager.SHOW_IMPLICIT.
		manager.showSoftInput(mEditTextContent, flags);
	}

	private void hideSoftKeybord() {
		// Focus is moved to the edit text first so getCurrentFocus has a window token to hide the
		// keyboard from.
		mEditTextContent.requestFocus();
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Blank or whitespace-only input is ignored; otherwise the untrimmed text is sent over the
	 * socket and the field is cleared.
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString();
		if (contString != null && !contString.trim().equals("")) {
			mEditTextContent.setText("");
			ImServer.getInstance().SendChatMessage(contString, groupId);
			hideSoftKeybord();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!Environment.getExternalStorageDirectory().exists()) { // 判断是否有外存卡
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if (btn_vocie) {
			int[] location = new int[2];
			longPressToSayBtn.getLocationInWindow(location);
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			if (event.getY() < btn_rc_Y) { // 判断手势位置是否在语音录制按钮上方
				cancleTextView.setText("松开取消发送");
				longPressToSayBtn.setText("松开取消发送");
			} else {
				cancleTextView.setText("上滑取消发送");
				longPressToSayBtn.setText("松开发送");
			}

			// A press below and right of the button's top-left corner starts recording into the
			// cache directory as "<start millis>.amr" and moves flag to 2; a later press is
			// ignored until ACTION_UP resets it.
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					// 判断是否有外存卡
					return false;
				}
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) { // 判断手势按下的位置是否是语音录制按钮的范围内
					longPressToSayBtn.setText("松开发送");
					longPressToSayBtn.setSelected(true);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// The "recording" hint appears after 300 ms unless the "too short" hint is
					// showing.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					startVoiceT = System.currentTimeMillis();
					voiceName = startVoiceT + ".amr";
					start(StorageUtils.getCacheDirectory(instance) + "/" + voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) { // 松开手势时执行录制完成
				longPressToSayBtn.setText("按住说话");
				longPressToSayBtn.setSelected(false);
				// Releasing above or left of the button cancels: recording stops, the popup hides
				// and the partial file is deleted.
				if (event.getY() <= btn_rc_Y || event.getX() <= btn_rc_X) {
					rcChat_popup.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(StorageUtils.getCacheDirectory(instance) + "/" + voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {

					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Length is capped at 60 s. For example, a press at 10000 and release at 10800
					// gives 800 ms, which is under 1 s, so the "too short" hint shows for 500 ms
					// and nothing is uploaded. A release at 75000 gives 65000, which is sent as
					// 60000.
					long time = Math.min(endVoiceT - startVoiceT, 60 * 1000);
					// 发送语音
					if (time < 1 * 1000) {
						isShosrt = true;
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}
					// The file stream, user id, group id and length go to the sound upload, and
					// soundHandler finishes the send. A missing file skips the upload silently.
					File file = new File(StorageUtils.getCacheDirectory(instance) + "/" + voiceName);
					try {
						InputStream in = new FileInputStream(file);
						RequestParams params = new RequestParams();
						params.put("userId", String.valueOf(Utility.user.getUserid()));
						params.put("sound", in);
						params.put("groupId", String.valueOf(groupId));
						params.put("soundLength", String.valueOf(time));
						ApiClient.getInstance().doUploadSoundAction(params, soundHandler);
					} catch (FileNotFoundException e) {

					}
				}
			}
		}
		// Every touch that reaches the activity also hides the keyboard.
		hideSoftKeybord();
		return super.onTouchEvent(event);
	}

	/**
	 * Posted 60 s after recording starts, so a recording stops itself at the cap.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the amplitude, updates the volume icon and reposts itself every 300 ms until stop
	 * removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		mHandler.postDelayed(mSleepTask, 60 * 1000);
	}

	/**
	 * Both pending tasks are removed before the meter stops, so no poll runs against a stopped
	 * recorder; the icon is reset to the lowest level.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.im_voice_1);
	}

	private void updateDisplay(double signalEMA) {

		// Truncates the amplitude and maps pairs to six icons: 0–1 gives level 1 and 2–3 gives
		// level 2, up to 10–11 giving level 6. For example, 4.7 becomes 4 and shows level 3.
		// Values of 12 or more, and negative values, fall to the default and show level 6.
		switch ((int) signalEMA) {
			case 0:
			case 1:
				volume.setImageResource(R.drawable.im_voice_1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.im_voice_2);
				break;

			case 4:
			case 5:
				volume.setImageResource(R.drawable.im_voice_3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.im_voice_4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.im_voice_5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.im_voice_6);
				break;
			default:
				volume.setImageResource(R.drawable.im_voice_6);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("onActivityResult", "onActivityResult code" + requestCode + ":" + resultCode);
		// Cancelled results are ignored. A gallery or crop result uses the bitmap in extras "data"
		// when present, otherwise the stream opened from the returned URI.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACTIVITY_GET_IMAGE || requestCode == ACTIVITY_IMAGE_CROP) {

				if (data != null && !"".equals(data)) {
					RequestParams params = new RequestParams();
					if (data.getExtras() != null && data.getExtras().get("data") != null) {
						params.put("image", Utility.Bitmap2InputStream((Bitmap) data.getExtras().get("data")));
					} else {
						String _uri = data.getData().toString();
						imageLoader.loadImageSync(_uri);
						Uri uri = Uri.parse(_uri);
						ContentResolver cr = this.getContentResolver();
						try {
							InputStream in = cr.openInputStream(uri);
							params.put("image", in);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					params.put("groupId", String.valueOf(groupId));
					// The sign is computed over userId and groupId only; the image part is not
					// included.
					Map<String, String> paramsForSign = new HashMap<String, String>();
					paramsForSign.put("userId", String.valueOf(Utility.user.getUserid()));
					paramsForSign.put("groupId", String.valueOf(groupId));
					params.put("sign", ApiClient.getInstance().getSignParam(paramsForSign));
					// The progress dialog opened here is closed by picHander on either outcome.
					Utility.showProgressDialog(instance, "图片发送中...", "图片发送中...");
					ApiClient.getInstance().doUploadPicAction(params, picHander);
				}
			} else if (requestCode == ACTIVITY_TAKE_IMAGE) {
				// Reads the same temp.jpg path the camera intent was told to write to; if it
				// cannot be opened, the upload goes ahead without an image part.
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
				RequestParams params = new RequestParams();
				ContentResolver cr = this.getContentResolver();
				try {
					InputStream in = cr.openInputStream(imageUri);
					params.put("image", in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				params.put("userId", String.valueOf(Utility.user.getUserid()));
				params.put("groupId", String.valueOf(groupId));
				Map<String, String> paramsForSign = new HashMap<String, String>();
				paramsForSign.put("userId", String.valueOf(Utility.user.getUserid()));
				paramsForSign.put("groupId", String.valueOf(groupId));
				params.put("sign", ApiClient.getInstance().getSignParam(paramsForSign));
				Utility.showProgressDialog(instance, "图片发送中...", "图片发送中...");
				ApiClient.getInstance().doUploadPicAction(params, picHander);
			}

		}
	}

	@Override
	public void appendFaceText(int position) {
		Log.e("appendFaceText", "appendFaceText" + position);
		String imgName = "";
		// Builds a two-digit code from the zero-based position; for example, position 4 gives
		// ":/A05" and position 11 gives ":/A12". That code is the text inserted, drawn as an
		// image.
		if (position + 1 < 10) {
			imgName = ":/A0" + String.valueOf(position + 1);
		} else {
			imgName = ":/A" + String.valueOf(position + 1);
		}

		insetImage(position, imgName);
	}

	/**
	 * 在输入框光标处插入表情图片
	 * 
	 * @param position
	 * @param imageName
	 */
	public void insetImage(int position, String imageName) {
		// Maps positions to asset numbers: 0–8 are unchanged, 9–18 add 1 and 19 or more add 2. For
		// example, position 9 loads "emo/10.png" and position 19 loads "emo/21.png".
		String face_str = String.valueOf(position);
		if (position > 8) {
			if (position <= 18) {
				face_str = String.valueOf(position + 1);
			} else {
				face_str = String.valueOf(position + 2);
			}

		}
		String file = "emo/" + face_str + ".png";

		try {
			Bitmap image = imageLoader.loadImageSync("assets://" + file);
			// The icon is scaled to a square 40 times the screen density, and the ImageSpan covers
			// the whole code string inserted at the cursor. Any failure is printed and nothing is
			// inserted.
			int _width = (int) (Utility.getDensity(instance) * 40);
			Editable eb = mEditTextContent.getEditableText();
			int qqPosition = mEditTextContent.getSelectionStart();
			SpannableString ss = new SpannableString(imageName);
			Drawable drawable = Utility.zoomDrawable(new BitmapDrawable(image), _width, _width);
			ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, ss.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			drawable.setBounds(2, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			eb.insert(qqPosition, ss);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Handler getHandler() {
		return ttsHandler;
	}

	/**
	 * Static, holding only a weak reference, so pending socket messages do not keep a closed
	 * activity alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<ImChatRoomActivity> mActivity;

		MyHandler(ImChatRoomActivity activity) {
			mActivity = new WeakReference<ImChatRoomActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String jsonStr = bundle.getString("message");
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				if (jsonObj.has("code")) {
					int cmd = jsonObj.getInt("cmd");
					if (cmd == CmdEnum.CONNECT_MESS.getCmd()) {
						// A new connection is followed by a server login with the app version
						// code.
						ImServer.getInstance().loginImSerVer(Utility.getVerCode(mActivity.get()), 0);
					} else if (cmd == CmdEnum.LOGIN_SERVER.getCmd()) {
						// After a server login the list version is reset, the connection is marked
						// as state 1, and the group login is repeated.
						ImVersionKeeper.setImListVersion(mActivity.get(), 0);
						ImServer.getInstance().setmConnectState(1);
						mActivity.get().doSocketStart();
					} else if (cmd == CmdEnum.LOGIN_IM.getCmd()) {
						// 登录聊天组
					} else if (cmd == CmdEnum.SYSTEM_MESSAGE.getCmd()) {
						// 系统消息
						JSONArray sysMess = jsonObj.getJSONArray("info");
						for (int i = 0; i < sysMess.length(); i++) {
							JSONObject sysM = sysMess.getJSONObject(i);
							GroupSystemMessage sysDb = new GroupSystemMessage(sysM);
							sysDb.save();
						}
					} else if (cmd == CmdEnum.USER_IM_LIST.getCmd()) {
						// 群列表
						JSONArray imLIst = jsonObj.getJSONArray("info");
						for (int i = 0; i < imLIst.length(); i++) {
							JSONObject sysM = imLIst.getJSONObject(i);
							GroupIm groupIm = new GroupIm(sysM);
							groupIm.save();
						}
					} else if (cmd == CmdEnum.CMD_CHAT.getCmd()) {
						// A live chat message is saved and becomes the group's last tip. Voice
						// messages (kind 1) are appended to the list, which scrolls to the bottom;
						// other kinds go to the registered ChatHandler if any.
						GroupMessage groupMess = new GroupMessage(jsonObj);
						groupMess.save();
						mActivity.get().addNewGroupMessage(groupMess);
						if (groupMess.getKind() == 1) {
							mActivity.get().groupMessageList.add(groupMess);
							mActivity.get().mAdapter.setGroupMessageList(mActivity.get().groupMessageList);
							mActivity.get().mAdapter.notifyDataSetChanged();
							mActivity.get().mListView.setSelection(mActivity.get().mListView.getCount() - 1);
						} else {
							if (mActivity.get().chatHandler != null) {
								mActivity.get().chatHandler.addChatMessage(groupMess);
							}
						}
					} else if (cmd == CmdEnum.USER_LIST_IM.getCmd()) {
						JSONArray json = jsonObj.getJSONArray("info");

						List<GroupUsers> groupUsersList = new ArrayList<GroupUsers>();
						for (int i = 0; i < json.length(); i++) {
							GroupUsers groupUsers = new GroupUsers(json.getJSONObject(i));
							groupUsersList.add(groupUsers);
						}
						// Replaces this group's member rows in the database with the received
						// list.
						DataSupport.deleteAll(GroupUsers.class, "groupId = ?", String.valueOf(mActivity.get().groupId));
						DataSupport.saveAll(groupUsersList);
					} else if (cmd == CmdEnum.USER_QUIT_IM.getCmd()) {
						BaseModel baseModel = new BaseModel(jsonObj);
						// Removes the quitting user's group and membership rows; if that user is
						// the current user leaving this group, the screen closes.
						DataSupport.deleteAll(GroupIm.class, "userId = ? and groupId=? ",
										String.valueOf(baseModel.getUserId()), String.valueOf(baseModel.getGroupId()));

						DataSupport.deleteAll(GroupUsers.class, "userId = ? and groupId=? ",
										String.valueOf(baseModel.getUserId()), String.valueOf(baseModel.getGroupId()));

						if (baseModel.getUserId() == Utility.user.getUserid()
										&& baseModel.getGroupId() == mActivity.get().groupId) {
							mActivity.get().finish();
						}
					} else if (cmd == CmdEnum.CMD_CHAT_LIST.getCmd()) {
						JSONArray messes = jsonObj.getJSONArray("info");
						Boolean soundChange = false;
						// History batch: only messages whose save succeeds are routed, so a
						// message the database rejects is not shown twice. The list is refreshed
						// once at the end, and only if a voice message was added.
						for (int i = 0; i < messes.length(); i++) {
							GroupMessage groupMess = new GroupMessage(messes.getJSONObject(i), 0);
							if (groupMess.save()) {
								if (groupMess.getKind() == 1) {
									mActivity.get().groupMessageList.add(groupMess);
									soundChange = true;
								} else {
									if (mActivity.get().chatHandler != null) {
										mActivity.get().chatHandler.addChatMessage(groupMess);
									}
								}
							}
						}

						if (soundChange) {
							mActivity.get().mAdapter.setGroupMessageList(mActivity.get().groupMessageList);
							mActivity.get().mAdapter.notifyDataSetChanged();
							mActivity.get().mListView.setSelection(mActivity.get().mListView.getCount() - 1);
						}

					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Sets the group's last tip to "nickname : text", or [语音] (voice) for kind 1 and [图片]
	 * (picture) for other kinds, and writes it to the current user's rows for this group. Senders
	 * missing from the member cache change nothing.
	 */
	public void addNewGroupMessage(GroupMessage mess) {
		try {
			GroupUsers users = groupUsersArray.get(mess.getUserId());
			if (users != null) {
				if (mess.getKind() == 0) {
					groupIm.setLastTips(users.getNickName() + " : " + mess.getMessage());
				} else if (mess.getKind() == 1) {
					groupIm.setLastTips(users.getNickName() + " : " + "[语音]");
				} else {
					groupIm.setLastTips(users.getNickName() + " : " + "[图片]");
				}
				groupIm.updateAll("userId = ? and groupId=? ", String.valueOf(Utility.user.getUserid()),
								String.valueOf(groupIm.getGroupId()));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Uses the visible frame's top when layout has run. Before that it is 0, and the value is read
	 * from the platform's internal status_bar_height dimen by reflection; if that fails, 0 is
	 * returned.
	 */
	public int getStatusHeight(Activity activity) {
		Rect localRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		int statusHeight = localRect.top;
		if (statusHeight == 0) {
			try {
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int statusBarResId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(statusBarResId);
			} catch (Exception e) {

			}
		}
		return statusHeight;

	}

	@Override
	public int getGroupId() {
		return groupId;
	}

	public ChatHandler getChatHandler() {
		return chatHandler;
	}

	@Override
	public void setChatHandler(ChatHandler chatHandler) {
		this.chatHandler = chatHandler;
	}

	@Override
	public void gotoEmoListDownLoad() {
		Intent intent = new Intent();
		intent.setClass(instance, EmoListActivity.class);
		startActivity(intent);
	}

	@Override
	public void setShareDetalTab1Handler(ShareDetalTab1Handler shareDetalTab1Handler) {

	}

	@Override
	public void playNewVedio(ShareBo shareBo) {
		Intent intent = new Intent(instance, ShareDetailActivity.class);
		intent.putExtra("shareBo", shareBo);
		instance.startActivity(intent);
	}

	/**
	 * Looks up the room and opens RoomActivity with the first match, or shows "未找到对应的房间!" (room
	 * not found) when the list is null or empty.
	 */
	private void doInRoomById(final String roomId) {
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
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

	@Override
	public void clickPic(GroupMessage groupMessage) {
		// Collects every picture message (kind 2) of the group from the local database into file
		// URLs with the user's id and imKey. The clicked message's index becomes the start
		// position, defaulting to 0 if no id matches.
		List<GroupMessage> groupUsersList = DataSupport.where("groupId = ? and kind=2", String.valueOf(groupMessage.getGroupId()))
						.find(GroupMessage.class);
		int _cnt = groupUsersList.size();
		String[] imageUrls = new String[_cnt];
		int _pos = 0;
		for (int i = 0; i < groupUsersList.size(); i++) {
			GroupMessage mess = groupUsersList.get(i);
			if (groupMessage.getGroupMessageId() == mess.getGroupMessageId()) {
				_pos = i;
			}
			String name = ApiClient.getShareBaseUrl() + "/im/file?fileId=" + mess.getFileId() + "&userId="
							+ Utility.user.getUserid() + "&imKey=" + Utility.user.getImKey();
			imageUrls[i] = name;

		}
		Intent intent = new Intent(instance, AlbumActivity.class);
		// AlbumActivity reads the URL array and start index under these extra keys.
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", _pos);
		startActivity(intent);
	}

	@Override
	public void goToUserDetail(final String userId) {
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		// Fetches the user's detail with the viewer's id and opens the profile once the response
		// is parsed.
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

}
