/*
 * Runs a live room screen that plays up to three mic-slot video streams through one AVModule. It
 * also shows public, private and horn chat, and drives the gift panels, face input, flip-screen
 * text and landscape scrolling comments. onCreate reads the Room from the intent, builds every
 * view, then starts the SocketsServer singleton on a worker thread with ttsHandler as its handler;
 * server events come back through interface methods here such as addVideoMessage, giftSendAction
 * and addRoomInMessage. Mic state lives in __all_mike_user, __maiIndex and the static __userId and
 * aVModule, beside globals kept in Utility. Timer tasks report back by posting coded messages
 * (106, 114, 119) to the same handler, and onDestroy cancels the timers, closes the AV module and
 * stops the socket service.
 */
package com.telvivex.sdk;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TianGe9158.AVModule;
import com.telvivex.sdk.adapter.RoomTabAdapter;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.TsIpAndPort;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.fragment.RoomFaceFragment2;
import com.telvivex.sdk.handler.PublicChatHandler;
import com.telvivex.sdk.handler.RoomMoreTabHandler;
import com.telvivex.sdk.handler.RoomUserListHandler;
import com.telvivex.sdk.handler.RoomTab2Handler;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.quickaction.QuickAction;
import com.telvivex.sdk.room.BoxInterface;
import com.telvivex.sdk.room.EggInterface;
import com.telvivex.sdk.room.FaceInterface;
import com.telvivex.sdk.room.GiftInterface;
import com.telvivex.sdk.room.MoreTabClick;
import com.telvivex.sdk.room.MyHandler;
import com.telvivex.sdk.room.SocketInterface;
import com.telvivex.sdk.room.StopInterface;
import com.telvivex.sdk.room.UserListInterface;
import com.telvivex.sdk.room.VedioAdapter;
import com.telvivex.sdk.sockets.RoomAVSetting;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.JsonParser;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MarqueeTextSurfaceView;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import com.telvivex.sdk.adapter.HomeShareGiftAdapter;
import com.telvivex.sdk.quickaction.ActionItem;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.RoomUtils;
import com.iflytek.cloud.speech.SpeechUser;
import com.meetme.android.horizontallistview.HorizontalListView;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import android.graphics.Rect;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.support.v4.app.FragmentTransaction;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.sockets.UserHasAuth;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import android.content.DialogInterface;
import android.text.TextUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;
import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.dal.HostStarInfo;
import com.telvivex.sdk.sockets.UserInfo;
import com.telvivex.sdk.views.MyAlertDialog;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import org.json.JSONObject;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import com.telvivex.sdk.animation.AnimUtil;
import com.telvivex.sdk.dal.FlipMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sockets.PresentStageResInfo;
import com.telvivex.sdk.sockets.TSInfo;
import com.telvivex.sdk.sockets.UserInfoChange;
import com.telvivex.sdk.util.ParterEnum;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.sqllite.RoomTableManager;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;
import com.telvivex.sdk.sharedpref.HomeDataKeeper;
import com.telvivex.sdk.sockets.BaoxiangInfoObj;
import com.telvivex.sdk.util.NumUtils;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * 直播基础Activity
 * 直播房间主界面
 * Room activity. Among others it drives the chat-kind selector, the face
 * popup, the caitiao quick menu, the gift animation and the room settings popup.
 */
@SuppressWarnings("deprecation")
public class RoomBaseActivity extends FragmentActivity implements MoreTabClick, BoxInterface, EggInterface,
        GiftInterface, SocketInterface, UserListInterface, AttOnlineInterface, FaceInterface, SnsShareInterface,
        StopInterface {

    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy, so onDestroy
     * relies on onCreate having assigned it.
     */
    private TelephonyManager tm;
    /**
     * User id of the stream treated as the main one: its audio and video are toggled by the pause,
     * resume, video and speech paths. Being static, it is shared by every instance of this class
     * and outlives any single one.
     */
    private static int __userId;
    /**
     * Only its stage id is used: the fast-gift button copies the stored fast gift's stage id into
     * it before posting code 1012, and giftSendAction reads it for that code.
     */
    private Gift giftFast = new Gift();//当前快速赠送的礼物
    private ImageView roomHeartImg;
    private TextView roomHeartText;
    /**
     * Scale pulse played on the gift image for gift counts under 50; built in initGiftAniView.
     */
    private ScaleAnimation heartAni;
    /**
     * Landscape-only controls, found and wired in initHorView; horBtn itself is the portrait
     * button that rotates to landscape.
     */
    private ImageButton horBtn;
    private RelativeLayout horGiftLay;
    private ImageButton horLeftBtn1;
    private ImageButton horRightBtn1;
    private ImageButton horLeftBtn2;
    private ImageButton horRightBtn2;
    private ImageButton horLeftBtn3;
    private ImageButton horRightBtn3;

    //私聊标记
    private ImageView priTips;
    /**
     * Shown while chartKind is 2; priTips is shown while it is 1; refreshChartKindView keeps at
     * most one of them visible.
     */
    private ImageView flipTips;

    private RelativeLayout mView;
    /**
     * Shows the title of the count picked in numAction; the matching number goes to horGiftNum.
     */
    private TextView numSpinner;
    private RelativeLayout playLayout;
    /**
     * Room id taken from the latest onNewIntent; 0 there closes the activity.
     */
    private int _roomId;
    private FrameLayout palyMedia2;
    private FrameLayout palyMedia3;
    // 表情页
    private RoomFaceFragment2 roomFaceFragment;
    /**
     * 0 means no bottom panel is open; 1 gift, 2 egg, 3 box and 4 star-gift panels, as set by
     * setFragmentSelection. onBackPressed closes a panel before it leaves the room.
     */
    private int fragmentIndex;
    // 点我加关注
    private LinearLayout attentLayout;
    //房间adapter
    private RoomTabAdapter mAdapter;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    /**
     * Set to this in onCreate and used as the Context inside anonymous listeners and network
     * callbacks.
     */
    protected RoomBaseActivity instance;
    /**
     * Replaced by doInNewRoon when the room changes, so no view should cache fields read from it.
     */
    protected Room _room;
    /**
     * Set when a host-level user enters a room whose roomflag is 6 and cleared when
     * managerDetail's user leaves; giftSendAction refuses code 1013 while it is false.
     */
    private Boolean _hasHostInRoom = false;
    private LinearLayout mediaControlLay;
    /**
     * Filled asynchronously by doGoHostDetail and null until that request succeeds, so every user
     * of it checks for null first.
     */
    private User managerDetail;
    private RoomEggFragment roomEggFragment;
    private LinearLayout chatModeLay;		// 公聊，私聊切换
    private TextView voiceText;
    private ImageView hornImg;
    private LinearLayout actionBars;
    /**
     * Created in onCreate and, if that failed, again in showIatDialog.
     */
    private RecognizerDialog iatDialog;// 语音听写Dialog

    /**
     * Toggles isStop_video and its own icon between the on and off images.
     */
    private ImageButton vedioBtn;

    /**
     * One inflated view shared by every popWebWindow that personClickAction creates; its six items
     * act on webViewPopUserId.
     */
    private LinearLayout webPopActionView;
    /**
     * The four album in-animations; AlbumTask picks one by albumCount % 4 so consecutive photos
     * enter differently.
     */
    private Animation ani1;
    private Animation ani2;
    private Animation ani3;
    private Animation ani4;

    // 直播视频缓冲缺包处理
    private static int timerCount = 0;
    /**
     * Ring of the last three download-loss readings, one per 5-second tick.
     */
    private static int[] rateMiss = new int[3];
    /**
     * Overlay shown while the attention-online panel is open; a tap on it closes the panel.
     */
    private View coverView;
    /**
     * Gifts of type 4 from the local gift table, shown in the landscape gift strip.
     */
    private List<Gift> horGiftList;
    private ImageView hostImg;
    private ImageView faceImg;
    private ImageSwitcher imageSwitcher;
    /**
     * Frames of the occupied mic slots in slot order, handed to vedioAdapter; rebuilt whenever a
     * slot fills or empties.
     */
    private List<FrameLayout> viewList;
    private ImageButton mikeBtn;
    /**
     * Set through setSelGiftView by the gift panels so the portrait selection can be read back.
     */
    private View selGiftView;
    private View selHorGiftView;//保存当前横屏礼物的选中view

    /**
     * Round-robin position in tsIpAndPortList used by changeTsInfo; static, so both fields are
     * shared by all instances and survive a room change.
     */
    private static int tsIndex = 0;
    private static List<TsIpAndPort> tsIpAndPortList = new ArrayList<TsIpAndPort>();

    private Button sendMessBtn;
    private ImageButton giftLay;
    /**
     * True for roomflag 6 or 11: one host video in the layout's own frame, host profile, attention
     * button and landscape mode. False gives the paged multi-mic layout.
     */
    private Boolean isXiuchang = true;

    /**
     * 0 while no stream is bound as the main one; addVideoMessage, changeVedio and showNextVedio
     * set it to 1 and closeAvmodule resets it.
     */
    private int __hasVedio = 0; // 是否启动视频

    private VedioAdapter vedioAdapter;
    private ViewPager vedioPager;
    private FrameLayout palyMedia;

    /**
     * Chat sinks registered from outside through the setters; until then the message methods drop
     * what they are given.
     */
    private PublicChatHandler privateChatHandler;
    private PublicChatHandler hornChatHandler;
    private TextView flyText;

    /**
     * Set false in onDestroy so a late changeVedio creates no new AV module.
     */
    private Boolean __canInsertOutput = true;

    private ProgressBar laodingBar;

    private RoomGiftStarFragment giftStarFragment;
    private RelativeLayout nameCardLay;
    private LinearLayout backBtn;

    private TextView chartPersonView;//聊天对象
    private RelativeLayout chartTitleLay;
    private RelativeLayout chartKindLay;
    private TextView managerNameView;
    private TextView managerIdView;
    private RelativeLayout chartPersonLay;

    private PublicChatHandler publicChatHandler;
    private RoomMoreTabHandler roomMoreTabHandler;
    private RoomUserListHandler userListHandler;
    private RoomTab2Handler roomTab2Handler;
    private RoomAVSetting roomAVSetting;

    private PopupWindow moreFacePop;
    private RelativeLayout moreFacePopView;

    /**
     * Marks a face-button tap made before the keyboard height was measured; the global layout
     * listener then opens the face popup once the height is known.
     */
    private Boolean isClickFace = false;

    // 自定义弹出窗口
    private PopupWindow popSettingsWindow;
    private QuickAction talkToUser;

    private RoomTab1Fragment roomHornFragment;
    /**
     * User whose person popup is open; 0 when the popup was opened without a user. The popup items
     * act on this id.
     */
    private int webViewPopUserId = 0;

    /**
     * Candidates for the chat-target and gift-target pickers. Mic users are added when they go on
     * mic, others when clicked or picked from the user list; the shown code never removes entries.
     */
    private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();//聊天对象列表
    /**
     * Chat target user id; 0 means everyone in the room.
     */
    private int chartToUserid = 0;
    private int giftToUserid = 0;
    /**
     * 0 public chat, 1 whisper, 2 flip-screen message, 3 horn message; changed only through
     * refreshChartKindView, plus the direct reset when the target picker chooses item 0.
     */
    private int chartKind = 0;
    /**
     * Lets setFragmentSelection call refreshData on the gift panel only the first time it is
     * opened.
     */
    private Boolean isGiftFirstAppear = true;

    /**
     * Flip texts wait in flipMessList until FlipTask's 10-second ticks show them one at a time.
     */
    private Timer flip_Timer;
    private List<String> flipMessList = new ArrayList<String>();
    private RelativeLayout fastGIftLay;
    private RelativeLayout starGiftLay;
    private ImageView giftAniImg;
    //快速礼物相关
    private ImageView fastGIftImg;
    private TextView fastGIftText;

    /**
     * Schedules MyTask; doWithNetRate replaces it on each start, because a cancelled Timer accepts
     * no new tasks.
     */
    private Timer m_Timer = new Timer();//定时器

    /**
     * Gift selected in the portrait or landscape gift lists. giftSendAction treats a stage id of 0
     * as nothing chosen.
     */
    private Gift gift = new Gift();//当前选择赠送的礼物

    private RoomBoxFragment2 roomBoxFragment;
    /**
     * Box counters stored for BoxInterface callers and pushed to roomMoreTabHandler and
     * roomBoxFragment when refreshed.
     */
    private int _boxCnt = 0;
    private int _boxUserCnt = 0;

    /**
     * Increasing index given to each scrolling comment created by mDanmakuViewLoadMess.
     */
    private int danMuIndex;

    private TextView hornTips;
    /**
     * Unread horn messages, capped at 99 by hornWebViewLoadMess and reset to 0 when the horn chat
     * is opened.
     */
    private int hornNum = 0;//喇叭数量
    private EditText speakText;
    private InputMethodManager manager;
    private Boolean __hasKeyBord = false;
    /**
     * Any value up to 150 means the height has not been measured yet; the global layout listener
     * overwrites it once with the real keyboard height. keybordHorHeight follows the same rule for
     * landscape.
     */
    private int keybordHeight = 100;//键盘高度，竖屏和横屏分开记录
    private int screenHeight = 0;
    private int keybordHorHeight = 100;

    private RelativeLayout feipinLay;
    private RelativeLayout caitiaoLay;

    /**
     * Network kind from Utility.getNetWorkKind: 1 chooses the 1000 ms stream buffer, anything else
     * 1800 ms, and anything but 1 also lets the app's video setting turn video off.
     */
    private int __netKind = 0;

    /**
     * Stream server address and room id for AVModule, taken from the mic event bundle and changed
     * by tsChangeAction.
     */
    private String __ip;
    private int __port;
    private int __roomId;

    private int __buffTimer = 1000;

    /**
     * Width-to-height ratio of the video frames, 4:3; frame height is width * 3 / 4, so a
     * 1080-pixel width gives 810.
     */
    private int __width = 4;
    private int __height = 3;

    /**
     * Image loader options for gift and fast-gift icons: disk cache only, no memory cache, and
     * RGB_565 decoding at two bytes per pixel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(0).showImageOnFail(0)
            .cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private ImageView hostRichImg;

    private AttOnlineFragment attOnlineFragment;
    private LinearLayout settingsView;

    /**
     * True while the mic button starts speech input; false after a result, when the same button
     * clears the input instead.
     */
    private Boolean iflyShow = true;//是否打开讯飞
    /**
     * True while the speech dialog is open or its text is pending; keeps the send button visible
     * when the keyboard closes.
     */
    private Boolean iflyDiaShow = false;
    private QuickAction numAction;

    private PopupWindow popWebWindow;
    /**
     * Flipped on every onConfigurationChanged call; true while the landscape layout is shown.
     */
    private Boolean isFulllScreen = false;
    private int albumCount = 0;
    private Timer albumTimer;

    private PagerGiftFragBase pagerGiftFragment;
    /**
     * Natural text height of flyText, used by imgGetter as the side of each emoji drawn in flip
     * text.
     */
    private int flyWidth;
    private HorizontalScrollView flyView;
    private PopupWindow webPopMoneyWindow;
    private RelativeLayout webPopMoneyView;
    /**
     * True means the next hideOrShowPlayControl call shows the controls; both that method and
     * mHandler flip it.
     */
    private Boolean isShowMediaController = false;

    /**
     * Number of gifts sent by the landscape send button; set from Constants.GIFT_NUMS.
     */
    private int horGiftNum = 1;

    private static AVModule aVModule;

    /**
     * Mic slot (0 to 2) of the main stream, used to pick the name-card badge from HOST_MAI_URLS.
     */
    private int __maiIndex = 0;
    /**
     * User id on each of the three mic slots; 0 marks an empty slot.
     */
    private int[] __all_mike_user = new int[3];
    //队列显示礼物用
    private List<Gift> starGiftList = new ArrayList<Gift>();

    /**
     * User info for each occupied slot, keyed by slot index; refreshAttentImg reads the main
     * slot's entry.
     */
    private SparseArray<UserInfoEx> mikeUserInfo = new SparseArray<UserInfoEx>();

    // 是否停止主播音频视频
    private int isStop_audio = 0;
    private int isStop_video = 0;

    // 游客数
    private int youkeCount = 0;

    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;

    private LinearLayout horLeftLay;
    private LinearLayout horRightLay;
    /**
     * Marquee strip that shows horn gift messages with the gift icon; hidden when onStopSurfaceAni
     * is called.
     */
    private MarqueeTextSurfaceView marqueeTextSurfaceView;

    // 隐藏播放控制栏
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            backBtn.setVisibility(View.GONE);
            nameCardLay.setVisibility(View.GONE);
            mediaControlLay.setVisibility(View.GONE);
            horLeftLay.setVisibility(View.GONE);
            horRightLay.setVisibility(View.GONE);
            isShowMediaController = !isShowMediaController;
            if (popSettingsWindow != null)
                popSettingsWindow.dismiss();
        }
    };

    // 静音 / 开启声音切换
    private View.OnClickListener voiceChanegListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popSettingsWindow.dismiss();
            if (aVModule != null) {
                if (isStop_audio == 0) {
                    aVModule.SetAudioStatus(__all_mike_user[1], 0);
                    aVModule.SetAudioStatus(__all_mike_user[2], 0);
                    aVModule.SetAudioStatus(__all_mike_user[0], 0);
                    isStop_audio = 1;
                    voiceText.setText("开启");
                    voiceText.setSelected(true);
                    horLeftBtn2.setImageResource(R.drawable.xiu2_room_hor_voice_close);
                } else {
                    aVModule.SetAudioStatus(__all_mike_user[1], 1);
                    aVModule.SetAudioStatus(__all_mike_user[2], 1);
                    aVModule.SetAudioStatus(__all_mike_user[0], 1);
                    isStop_audio = 0;
                    voiceText.setText("静音");
                    voiceText.setSelected(false);
                    horLeftBtn2.setImageResource(R.drawable.xiu2_room_hor_voice_open);
                }
            }
        }
    };

    /**
     * Returned by getHandler; the socket service, timer tasks and gift buttons post coded Bundles
     * to it.
     */
    MyHandler ttsHandler = new MyHandler(this);

    // 从 assets/emo 读取表情图片
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            String file = "emo/" + source + ".png";
            Drawable drawable = null;
            try {
                drawable = Drawable.createFromStream(getAssets().open(file), null);
                drawable.setBounds(0, 0, flyWidth, flyWidth);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };

    /**
     * Callback of the speech login made in onCreate; a non-null error only shows a toast.
     */
    private SpeechListener listener = new SpeechListener() {
        @Override
        public void onData(byte[] data) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (error != null) {
                Toast.makeText(instance, "语音模块加载失败!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    /**
     * Appends each recognised phrase to the input, switches the mic button to its clear role and
     * shows the send button. It then restores the main stream's audio to the user's mute choice,
     * since showIatDialog muted it before listening.
     */
    RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            speakText.append(text);
            mikeBtn.setImageResource(R.drawable.xiu_text_clear);
            iflyDiaShow = true;
            sendMessBtn.setVisibility(View.VISIBLE);
            giftLay.setVisibility(View.GONE);
            iflyShow = false;
            if (aVModule != null) {
                if (isStop_audio == 1)
                    aVModule.SetAudioStatus(__userId, 0);
                else
                    aVModule.SetAudioStatus(__userId, 1);
            }
        }

        @Override
        public void onError(SpeechError error) {
            iflyDiaShow = false;
            sendMessBtn.setVisibility(View.GONE);
            giftLay.setVisibility(View.VISIBLE);
            if (aVModule != null) {
                if (isStop_audio == 1) {
                    aVModule.SetAudioStatus(__all_mike_user[0], 0);
                    aVModule.SetAudioStatus(__all_mike_user[1], 0);
                    aVModule.SetAudioStatus(__all_mike_user[2], 0);
                } else {
                    aVModule.SetAudioStatus(__all_mike_user[0], 1);
                    aVModule.SetAudioStatus(__all_mike_user[1], 1);
                    aVModule.SetAudioStatus(__all_mike_user[2], 1);
                }
            }
        }
    };

    // 来电或通话时暂停视频，挂断后恢复
    PhoneStateListener phonelistener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    restartVedio();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    stopVedio();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    stopVedio();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the main stream's video is turned off here; onResume turns it back on unless the user
     * stopped video.
     */
    @Override
    public void onPause() {
        if (aVModule != null)
            aVModule.SetVideoStatus(__userId, 0);
        super.onPause();
    }

    /**
     * Back closes the innermost layer first: attention panel, then bottom panel, then landscape
     * (by forcing portrait); only then does it leave the room.
     */
    @Override
    public void onBackPressed() {
        if (attOnlineFragment != null && !attOnlineFragment.isHidden()) {
            closeAttOnlineFragment();
        } else if (fragmentIndex != 0) {
            setFragmentSelection(0);
        } else if (isFulllScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    /**
     * Tear-down runs in a set order: pending handler messages are dropped so none arrive after
     * this point, __canInsertOutput is cleared before the AV module closes, the socket service
     * stops, all three timers are cancelled and the scrolling-comment view is released after
     * super.
     */
    @Override
    public void onDestroy() {
        // 去掉电话监听
        tm.listen(phonelistener, PhoneStateListener.LISTEN_NONE);

        getHandler().removeCallbacksAndMessages(null);
        ImageLoader.getInstance().resume();
        Utility.closeProgressDialog();

        __canInsertOutput = false;
        closeAvmodule();
        Utility.IS_LOGIN_IN_ROOM = false;
        if (SocketsServer.getInstance() != null)
            SocketsServer.getInstance().safeStop();

        if (flip_Timer != null)
            flip_Timer.cancel();
        if (albumTimer != null)
            albumTimer.cancel();

        if (m_Timer != null)
            m_Timer.cancel();

        Utility._active = false;
        Utility._activeRoomid = 0;

        super.onDestroy();

        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user's audio and video choices are reapplied to the main stream on every resume,
        // matching what onPause turned off.
        if (aVModule != null) {
            if (isStop_audio == 1)
                aVModule.SetAudioStatus(__userId, 0);
            else
                aVModule.SetAudioStatus(__userId, 1);
            if (isStop_video == 1)
                aVModule.SetVideoStatus(__userId, 0);
            else
                aVModule.SetVideoStatus(__userId, 1);
        }

        setSpeakHints();

        //重载房间
        if (Utility.IS_LOGIN_IN_ROOM) {
            // When the global flag is set the room is rejoined: the flag is cleared first, the AV
            // module and socket stop, both chat views get javascript:clear(), and the socket
            // restarts before the gift panel reloads the balance.
            Utility.IS_LOGIN_IN_ROOM = false;

            if (aVModule != null)
                closeAvmodule();

            SocketsServer.getInstance().safeStop();

            String p_mess = "javascript:clear()";
            privateWebViewLoadMess(p_mess);
            publicWebViewLoadMess(p_mess);

            doSocketStart();
            pagerGiftFragment.refreshMoney();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // getInt returns 0 when the extras lack "roomId", which the branch below treats as closing
        // the screen.
        _roomId = intent.getExtras().getInt("roomId");

        //房间号变化,如果相同则不做操作
        if (Utility._activeRoomid != _roomId) {
            // Nothing happens when the id matches the active room; otherwise video, socket and
            // album slideshow stop before the switch.
            if (aVModule != null)
                closeAvmodule();
            if (SocketsServer.getInstance() != null) {
                SocketsServer.getInstance().safeStop();
            }

            if (albumTimer != null)
                albumTimer.cancel();

            // Room id 0 closes the activity; any other id is recorded as active and loaded by
            // doInNewRoon behind a progress dialog.
            if (_roomId == 0) {
                Utility.closeProgressDialog();
                instance.finish();
            } else {
                Utility._activeRoomid = _roomId;
                Utility.showProgressDialog(instance, "请稍候", "正在获取房间信息...");

                doInNewRoon(_roomId);
                if (isFulllScreen) {
                    isShowMediaController = true;
                    hideOrShowPlayControl();
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFulllScreen=!isFulllScreen;
        if (isFulllScreen) {
            // Landscape: fullscreen flag, black background, the player made as tall as
            // Utility.screenWidth and the video frame 4/3 of that wide. With 1080 the player is
            // 1080 tall and the frame 1440 wide.
            if(Build.VERSION.SDK_INT >= 11){
                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            mView.setBackgroundColor(getResources().getColor(R.color.black));
            playLayout.getLayoutParams().height=Utility.screenWidth;//铺满屏幕
            palyMedia.getLayoutParams().width=Utility.screenWidth*4/3;//铺满屏幕

            playLayout.requestLayout();
            mDanmakuView.show();
            marqueeTextSurfaceView.setVisibility(View.GONE);
            actionBars.setVisibility(View.GONE);

            fastGIftLay.setVisibility(View.GONE);
            starGiftLay.setVisibility(View.GONE);
            // The input bar is lifted by the landscape keyboard height so it sits above the
            // keyboard when shown.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionBars.getLayoutParams();
            lp.setMargins(0, 0, 0, keybordHorHeight);
            actionBars.setLayoutParams(lp);

        } else {
            if(Build.VERSION.SDK_INT >= 11){
                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            mView.setBackgroundColor(getResources().getColor(R.color.touming));
            mView.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
            playLayout.getLayoutParams().height=Utility.screenWidth*3/4;
            palyMedia.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
            mDanmakuView.hide();
            actionBars.setVisibility(View.VISIBLE);
            horGiftLay.setVisibility(View.GONE);

            // Back in portrait the fast-gift and star-gift buttons come back only when there is
            // something to show.
            if(Utility.getGiftFast(_room.getParterid())!=null){
                fastGIftLay.setVisibility(View.VISIBLE);
            }
            if(starGiftList.size()>0){
                starGiftLay.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionBars.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            actionBars.setLayoutParams(lp);
        }
        // Two calls flip isShowMediaController back to its start value. If the controls were
        // showing (flag false), the pair hides everything and then shows the control set of the
        // new orientation and arms the 3-second hide; if hidden, it shows then hides them.
        hideOrShowPlayControl();
        hideOrShowPlayControl();

    }
    /**
     * Order matters: the Room extra must be read and isXiuchang set before initView chooses the
     * video frame, and views used by listeners are looked up first. The socket service starts only
     * after every view exists, because its callbacks update them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xiu2_activity_room);
        Utility._active = true;// 应用程序在运行
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance=this;
        _room = (Room) getIntent().getExtras().get("room");
        // Rebuilds the room's server list from its agent list, the configured IP type and the two
        // port fields.
        _room.setSrvlist(RoomUtils.getIpAndPortList(_room.getAgentsrvlist(),Utility.baseInfo.getIpType(),_room.getPort_ctc(),_room.getPort_cnc()));
        Utility._activeRoomid=_room.getRoomid();
        __netKind = Utility.getNetWorkKind(instance);//获取网络类型
        // Network kind 1 gets a 1000 ms stream buffer, any other kind 1800 ms; the value is passed
        // to every AVModule Init and SetBaseInfo.
        if(__netKind==1){
            __buffTimer = 1000;
        }else{
            __buffTimer = 1800;
        }

        manager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        speakText=(EditText)findViewById(R.id.room_speak_text);
        if(!Utility.IS_LOGIN){
            speakText.setHint("登录后可以发言");
        }
        sendMessBtn=(Button)findViewById(R.id.room_send_btn);
        sendMessBtn.setOnClickListener(sendBtnListener());
        actionBars=(LinearLayout)findViewById(R.id.relative_bottom);
        chatModeLay=(LinearLayout)findViewById(R.id.chat_mode_lay);
        // Room flags 6 and 11 are the single-host layout; only these fetch host details at
        // start-up.
        if( _room.getRoomflag()==6 || _room.getRoomflag()==11){
            isXiuchang=true;
            doGoHostDetail(String.valueOf(_room.getMngerid()));
        }else{
            isXiuchang=false;
        }
        initView();
        initHorView();
        
        Utility.showProgressDialog(instance, "请稍候", "正在获取房间信息...");
        
        doSocketStart();
        recordRoomHistory();


        // 初始化识别对象
        try {
            String appidforspeech="appid=YOUR_APP_ID";
            SpeechUser.getUser().login(instance, null, null, appidforspeech, listener);
            iatDialog = new RecognizerDialog(this);
        }catch (Exception e){
            Log.e("RecognizerDialog start error:",e.getMessage());
        }


        //设置电话监听
        tm = (TelephonyManager) instance
                .getSystemService(instance.TELEPHONY_SERVICE);
        // Call-state events reach phonelistener from here until onDestroy unregisters it.
        tm.listen(phonelistener,
                PhoneStateListener.LISTEN_CALL_STATE);
        marqueeTextSurfaceView = (MarqueeTextSurfaceView) findViewById(R.id.TextSurfaceView1);
        marqueeTextSurfaceView.setCallBack(this);

    }

    /**
     * 根据roomId刷新房间
     *
     * @param roomId
     */
    @Override
    public void refreshByRoomId(int roomId) {
        Utility.showProgressDialog(instance, "主播下麦", "房间转移中...");
        if(albumTimer!=null){albumTimer.cancel();}
        doInNewRoon(roomId);

    }

    /**
     * Wires the landscape overlay: attention panel, mute, back to portrait, scrolling-comment
     * toggle, input-bar toggle and gift-strip toggle, then sets up the comment view and the
     * landscape gift strip.
     */
    private void initHorView() {
        horLeftLay=(LinearLayout)findViewById(R.id.hor_media_control_lay1);
        horRightLay=(LinearLayout)findViewById(R.id.hor_media_control_lay2);
        horLeftBtn1=(ImageButton)findViewById(R.id.hor_left_btn_1);
        horLeftBtn2=(ImageButton)findViewById(R.id.hor_left_btn_2);
        horLeftBtn3=(ImageButton)findViewById(R.id.hor_left_btn_3);
        horRightBtn1=(ImageButton)findViewById(R.id.hor_right_btn_1);
        horRightBtn2=(ImageButton)findViewById(R.id.hor_right_btn_2);
        horRightBtn3=(ImageButton)findViewById(R.id.hor_right_btn_3);
        horLeftBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popAttOnlineFragment();
            }
        });
        horLeftBtn2.setOnClickListener(voiceChanegListener);
        horLeftBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        horRightBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDanmakuView.isShown()){
                    mDanmakuView.hide();
                    horRightBtn1.setImageResource(R.drawable.xiu2_hor_dan_close);
                }else{
                    mDanmakuView.show();
                    horRightBtn1.setImageResource(R.drawable.xiu2_hor_dan_open);
                }
            }
        });
        horRightBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(actionBars.getVisibility()==View.GONE) {
                    actionBars.setVisibility(View.VISIBLE);
                    if(Build.VERSION.SDK_INT >= 11){
                        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                    // The keyboard request is posted 100 ms after the input bar becomes visible
                    // and the fullscreen flag is relaxed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSoftKeybord(0);
                        }
                    },100);


                }else {
                    actionBars.setVisibility(View.GONE);
                    if(Build.VERSION.SDK_INT >= 11){
                        mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
            }
        });
        horRightBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(horGiftLay.getVisibility()==View.VISIBLE){
                    horGiftLay.setVisibility(View.GONE);
                }else{
                    horGiftLay.setVisibility(View.VISIBLE);
                }
            }
        });
        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        // Global comment settings: duplicate merging off and at most 80 comments visible at once.
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3.0f).setDuplicateMergingEnabled(false).setMaximumVisibleSizeInScreen(80);
        if (mDanmakuView != null) {
            // The parser yields an empty set; every comment is added live through
            // mDanmakuViewLoadMess.
            mParser =new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void prepared() {
                    // Playback starts once preparation finishes; the view stays hidden until
                    // landscape calls show.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.prepare(mParser);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
            mDanmakuView.hide();
        }

       //底部礼物横向框加载////////////////////
        horGiftList=Gift55TableManager.getInstance().getGiftListByType(4);
        // The strip keeps a single selection in selHorGiftView, and the tapped gift replaces gift,
        // which the portrait panel also reads.
        horGiftLay=(RelativeLayout)findViewById(R.id.share_gift_send_lay);
        HorizontalListView horListView = (HorizontalListView)findViewById(R.id.hor_gift_listview);
        HomeShareGiftAdapter adapter=new HomeShareGiftAdapter(instance);
        adapter.setGiftList(horGiftList);
        horListView.setAdapter(adapter);
        horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selHorGiftView!=null) {
                    selHorGiftView.setSelected(false);
                    selHorGiftView.findViewById(R.id.gift_selected).setVisibility(View.GONE);
                }
                view.setSelected(true);
                view.findViewById(R.id.gift_selected).setVisibility(View.VISIBLE);
                selHorGiftView=view;
                gift= horGiftList.get(position);
            }
        });
        horListView.setAdapter(adapter);
        // Menu entries come from GIFT_DES; the picked position indexes GIFT_NUMS, so the two
        // arrays must stay in step.
        numAction=new QuickAction(instance,1);
        for(int i=0;i<Constants.GIFT_DES.length;i++){
            numAction.addActionItem(new ActionItem(i,Constants.GIFT_DES[i],null));
        }
        numSpinner=(TextView)findViewById(R.id.hor_gift_num_text);
        numSpinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                numAction.show(v);
                numAction.setAnimStyle(4);
            }
        });
        numAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                 horGiftNum=Constants.GIFT_NUMS[pos];
                 numSpinner.setText(source.getActionItem(pos).getTitle());
            }
        });
        Button horSendBtn=(Button)findViewById(R.id.hor_gift_send);
        // Posts code 101 to the activity handler, addressed to the room's manager id with the
        // count picked in the strip.
        horSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg=new Message();
                Bundle b=new Bundle();
                b.putInt("code", 101);
                b.putInt("toUserId", _room.getMngerid());
                b.putString("toUserName", _room.getMngeridname());
                b.putInt("stageNum", horGiftNum);
                msg.setData(b);
                RoomBaseActivity.this.getHandler().sendMessage(msg);
            }
        });

    }
	/**
	 * Builds the portrait screen: keyboard tracking, play area, video frames and pager, room tabs,
	 * name card and action buttons, then calls the init helpers for popups, panels and the input
	 * row.
	 */
	private void initView(){
		mView = (RelativeLayout) findViewById(R.id.main_view);
		
		// Keyboard state is inferred on every layout pass from how much shorter mView is than its
		// root view.
		mView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			 
            @Override
            public void onGlobalLayout() {
               
            	int heightDiff = mView.getRootView().getHeight() - mView.getHeight();
            	
            	// A gap above 100 pixels counts as an open keyboard.
            	if(heightDiff > 100){
            		
	            	if(keybordHeight <= 150){
	                	Rect frame = new Rect();
	                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	                     
	                    Rect r = new Rect();
	                    mView.getWindowVisibleDisplayFrame(r);
	                    screenHeight = mView.getRootView().getHeight();
	                    // Measured once while the stored value is 150 or less: screen height minus
	                    // visible frame height minus status bar top. Screen 1920 with visible
	                    // frame 75..1100 and top 75 gives 1920 - 1025 - 75 = 820.
	                    keybordHeight = screenHeight - (r.bottom - r.top) - frame.top;
	            	
		            	// A face tap made before the height was known is finished here: popup
		            	// sized to the new height and shown.
		            	if(isClickFace){
		            		isClickFace = false;
		            		showSoftKeybord(InputMethodManager.SHOW_IMPLICIT);
			            	moreFacePop.setHeight(keybordHeight);
			            	showFacePop();
		            	}
	            	}
            		
	            	if(keybordHorHeight <= 150 && isFulllScreen){
	                	Rect frame = new Rect();
	                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	                     
	                    Rect r = new Rect();
	                    mView.getWindowVisibleDisplayFrame(r);
	                    screenHeight = mView.getRootView().getHeight();
	                    keybordHorHeight = screenHeight - (r.bottom - r.top) - frame.top;
	            	}
	            	// Outside horn mode an open keyboard shows the chat-mode row, face and send
	            	// buttons and hides the horn and gift buttons.
	            	if(chartKind != 3){
	                   	 chatModeLay.setVisibility(View.VISIBLE);
	                	 hornImg.setVisibility(View.GONE);
	                	 hornTips.setVisibility(View.GONE);
	                	 
	                	 faceImg.setVisibility(View.VISIBLE);
	                	 sendMessBtn.setVisibility(View.VISIBLE);
	                	 giftLay.setVisibility(View.GONE);
	            	}
            	}else{
	            	 // Keyboard closed: the chat-mode row hides; outside horn mode the send button
	            	 // stays only while speech text or typed text is pending.
	            	 chatModeLay.setVisibility(View.GONE);
	            	 
	            	 if(chartKind != 3){
	            		 faceImg.setVisibility(View.GONE);
	            		 hornImg.setVisibility(View.VISIBLE);
	            		 if(hornNum > 0){
	            			 hornTips.setVisibility(View.VISIBLE);
	            		 }
	            		 if(iflyDiaShow || (speakText.getText() != null && !speakText.getText().toString().trim().equals("")) ){
	            			 
	            		 }else{
	            			 sendMessBtn.setVisibility(View.GONE);
		                	 giftLay.setVisibility(View.VISIBLE);
	            		 }
	            	 }else{
		            	 sendMessBtn.setVisibility(View.VISIBLE);
	                	 giftLay.setVisibility(View.GONE);
	            	 }
            	 
            		// Once the keyboard height is known, a closed keyboard also closes the face
            		// popup.
            		if(heightDiff <= 150 && keybordHeight >= 150){
	            		hideFacePop();
	            	}
            	}
            	
            	// In landscape only the input row may show; Utility.screenWidth stands for the
            	// landscape screen height.
            	if(isFulllScreen){
            		chatModeLay.setVisibility(View.GONE);
	            	 sendMessBtn.setVisibility(View.VISIBLE);
        			 giftLay.setVisibility(View.GONE);
        			 hornImg.setVisibility(View.GONE);
        			 hornTips.setVisibility(View.GONE);
        			 faceImg.setVisibility(View.GONE);
        			 Rect r = new Rect();
        			 mView.getWindowVisibleDisplayFrame(r);
        			 // Keyboard size is screen height minus visible height minus top: 1080 - 500 -
        			 // 0 = 580 lifts the bar 580 pixels, and any value above 150 counts as open.
        			 int diffTemp= Utility.screenWidth - (r.bottom - r.top) - r.top;
        			 if(diffTemp > 150){
        				 if(keybordHorHeight <= 150){
        					 keybordHorHeight = diffTemp;
        					 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionBars.getLayoutParams();
        					 lp.setMargins(0, 0, 0, keybordHorHeight);
        					 actionBars.setLayoutParams(lp);
        				 }
        				 actionBars.setVisibility(View.VISIBLE);
        			 }else{
        				 actionBars.setVisibility(View.GONE);
        			 }
            	}
            }
        });

		// Any touch on the main view closes the keyboard; returning false lets children still
		// handle the touch.
		mView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeybord();
				return false;
			}
		});
		
		backBtn = (LinearLayout) findViewById(R.id.room_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				instance.finish();
			}
		});
		nameCardLay = (RelativeLayout) findViewById(R.id.room_card_lay);
		nameCardLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name card opens a profile only in the single-host layout, where
				// managerDetail is fetched.
				if(isXiuchang == true){
					gotoUserDetailActivity(managerDetail);
				}
			}
		});
		laodingBar = (ProgressBar) findViewById(R.id.loading_progress);
		mediaControlLay = (LinearLayout) findViewById(R.id.media_control_lay);

		playLayout = (RelativeLayout) findViewById(R.id.play_layout);
		playLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideOrShowPlayControl();
				hideSoftKeybord();
			}
		});
		imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);

		// Player height follows the 4:3 ratio: a 1080-pixel screen width gives 810.
		playLayout.getLayoutParams().height = Utility.screenWidth * __height
				/ __width;

		LayoutInflater lf = LayoutInflater.from(this);
		// The inflated frame serves multi-mic rooms; single-host rooms use the frame already in
		// the layout.
		palyMedia = (FrameLayout) lf.inflate(R.layout.xiu_content_frame,
				null);
		if(isXiuchang){
			palyMedia = (FrameLayout) findViewById(R.id.vedio_xiuchang);
		}
		
		// Tags hold the mic slot index that the page listener reads back.
		palyMedia.setTag(0);
		palyMedia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideOrShowPlayControl();
				hideSoftKeybord();
			}
		});

		palyMedia2 = (FrameLayout) lf.inflate(
				R.layout.xiu_content_frame, null);
		palyMedia2.setTag(1);
		palyMedia2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideOrShowPlayControl();
				hideSoftKeybord();
			}
		});

		palyMedia3 = (FrameLayout) lf.inflate(
				R.layout.xiu_content_frame, null);
		palyMedia3.setTag(2);
		palyMedia3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideOrShowPlayControl();
				hideSoftKeybord();
			}
		});

		viewList = new ArrayList<FrameLayout>();
		if(isXiuchang){
		}
		vedioPager = (ViewPager) findViewById(R.id.vedioPager);
		vedioAdapter = new VedioAdapter();
		vedioAdapter.setDataView(viewList);
		vedioPager.setAdapter(vedioAdapter);
		// Switching pages turns off video on all three slots, then turns on only the new slot
		// unless the user stopped video, and makes that slot the main stream.
		vedioPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				FrameLayout view = (FrameLayout) vedioAdapter.getDataView().get(arg0);
				int mikeIndex = (Integer) view.getTag();
					aVModule.SetVideoStatus(
							__all_mike_user[0], 0);
					aVModule.SetVideoStatus(
							__all_mike_user[1], 0);
					aVModule.SetVideoStatus(
							__all_mike_user[2], 0);
					if(isStop_video != 1){
						aVModule.SetVideoStatus(
								__all_mike_user[mikeIndex], 1);
					}
					__userId = __all_mike_user[mikeIndex];
					__maiIndex = mikeIndex;
					refreshAttentImg();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		mPager = (ViewPager)findViewById(R.id.roomPager); 
        mAdapter = new RoomTabAdapter(getSupportFragmentManager(),_room);
        mPager.setAdapter(mAdapter);
        mIndicator = (TabPageIndicator)findViewById(R.id.roomIndicator);
        mIndicator.setViewPager(mPager);
        // Keeps up to four tab pages alive on each side so their handlers stay registered.
        mPager.setOffscreenPageLimit(4);
        mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				hideSoftKeybord();
				// The user tab (index 2) shows the server's user count plus guests and hides the
				// input bar; tab 0 and tab 1 show it, and tab 1 also clears the private-chat tip.
				if(position == 2){
					int _cur_count = SocketsServer.getInstance().getUserInfoNoSort().size() + youkeCount;
					mAdapter.setNum(_cur_count);
			        mIndicator.notifyDataSetChanged();
			        if(getUserListHandler() != null){
			        	getUserListHandler().refresh(youkeCount);
			        }
			        //隐藏action bar
			        hideActionBar();
				}else{
					if(position == 0){//显示action bar
						showActionBar();
					}else if(position == 1){
						mAdapter.setShowTips(false);
						mIndicator.notifyDataSetChanged();
						showActionBar();
					}else{
						hideActionBar();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        managerNameView = (TextView) findViewById(R.id.room_manager_name);
        managerIdView = (TextView) findViewById(R.id.room_notice);
        hostImg = (ImageView) findViewById(R.id.host_img);
        hostRichImg = (ImageView) findViewById(R.id.rich_img);
        attentLayout = (LinearLayout) findViewById(R.id.attent_layout);
        attentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Following needs login when isNeedLogin says so, the single-host layout and a
				// fetched host with a positive id.
				if(Utility.IS_LOGIN == false && isNeedLogin()){
					showLoginAlert();
				}else{
					if(isXiuchang == true && managerDetail != null && managerDetail.getUserid() > 0){
						doAttentAction(String.valueOf(managerDetail.getUserid()));
					}
				}
			}
		});
        roomHeartImg = (ImageView) findViewById(R.id.attent_heart);
        roomHeartText = (TextView) findViewById(R.id.attent_heart_text);

        ImageButton popAttBtn = (ImageButton)findViewById(R.id.pop_att_online_btn);
        popAttBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utility.IS_LOGIN == false){
					showLoginAlert();
				}else{
					popAttOnlineFragment();
				}
			}
		});
        
        ImageButton rightBtn2 = (ImageButton) findViewById(R.id.right_btn_2);
        rightBtn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopSettingsView(v);
			}
		});
		
		vedioBtn = (ImageButton)findViewById(R.id.right_btn_3);
		vedioBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(aVModule != null){
							if(isStop_video == 0){
									aVModule
											.SetVideoStatus(__userId, 0);
									vedioBtn
											.setImageResource(R.drawable.xiu2_room_vedio_off);
									isStop_video = 1;
							}else{
									aVModule.SetVideoStatus(__userId, 1);
									vedioBtn
											.setImageResource(R.drawable.xiu2_room_vedio_on);
									isStop_video = 0;
							}
						}
					}
				});
			}
		});
		
		horBtn = (ImageButton)findViewById(R.id.right_btn_4);
		// Landscape is offered only in the single-host layout; other rooms hide the button.
		if(isXiuchang == true){
			horBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			});
		}else{
			horBtn.setVisibility(View.GONE);
		}
    
		// These must finish inside onCreate because the layout listener above uses hornImg,
		// faceImg, giftLay and others on its first pass after layout.
		initWebPopView();
		initPopSettingsView();
		initGiftAniView();
		initFragmentView();
		initCaitiao();
		initTalkUserAndKind();
		initFacePopView();
		initFastGiftView();
		initMoneyPop();
		
		flyView = (HorizontalScrollView) findViewById(R.id.fly_scroll_view);
		flyText = (TextView) findViewById(R.id.fly_text);
		// Measuring with unspecified size gives the text's natural height, which becomes the emoji
		// size for flip text.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		flyText.measure(w, h);
		flyWidth = flyText.getMeasuredHeight();

		
		mikeBtn = (ImageButton) findViewById(R.id.room_mike_btn);
		mikeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// While iflyShow is true the button opens speech input; afterwards it clears the
				// input and restores the idle row.
				if(iflyShow){
					iflyDiaShow = true;
					sendMessBtn.setVisibility(View.VISIBLE);
					giftLay.setVisibility(View.GONE);
					showIatDialog();
				}else{
					iflyDiaShow = false;
					refreshTextEditView();
				}
			}
		});
		
		
		coverView = findViewById(R.id.cover_view);
		coverView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(attOnlineFragment != null && !attOnlineFragment.isHidden()) {
					closeAttOnlineFragment();
		        }
			}
		});
		
	}

    /**
     * Escapes a value for a single-quoted script string; String.valueOf turns null into the text
     * "null". For example it's becomes it\'s, and U+2028 and U+2029 are escaped because they end a
     * line inside a script string literal.
     */
    private static String toJsString(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // A percent sign is written as the \x25 escape, so no raw '%' reaches the script
                // text.
                case '%': sb.append("\\x25"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Sends the typed text according to chartKind: public or whisper chat (or any chat in
     * landscape) is shown locally and sent with SendChatMsg, while kinds 2 and 3 send flip or horn
     * messages. Each successful send resets the input.
     */
    private View.OnClickListener sendBtnListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.IS_LOGIN && isNeedLogin()) {
                    showLoginAlert();
                } else {
                    if (speakText.getText() != null) {
                        String _text = Utility.HtmlEncode(speakText.getText().toString());
                        if (_text != null && !_text.trim().equals("")) {
                            // Text is HTML-encoded first; blank text sends nothing.
                            if (chartKind == 0 || chartKind == 1 || isFulllScreen) {

                                // A specific target must be present (id not 0) and not hidden from
                                // this viewer; otherwise a toast explains why and nothing is sent.
                                UserInfoEx infoEx = SocketsServer.getInstance().getUserInfoByid(chartToUserid);
                                //人是否在房间中
                                if (chartToUserid != 0 && (infoEx.m_nUserInfo.m_nUserId == 0 || (RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1 && !UserHasAuth.canSeeHideman(infoEx.m_nUserInfo.m_nUserFlag, Utility.user.getRoomExFlag(), Utility.user.getRoomFlag(), Utility.user.getmUserid())))){
                                    if (infoEx.m_nUserInfo.m_nUserId == 0){
                                        Utility.showToast(instance, "用户不在当前房间!");
                                    }else{
                                        Utility.showToast(instance, "用户使用魔法消失了!");
                                    }
                                    return;
                                }

                                // Kind 1 is public, 2 private: whisper mode in portrait or a
                                // hidden target forces private, so in landscape a whisper goes out
                                // as public chat.
                                int chart_send_kind = 1;

                                if (chartKind == 1 && !isFulllScreen) {
                                    chart_send_kind = 2;
                                }

                                if (RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1){
                                    chart_send_kind = 2;
                                }

                                if (chart_send_kind == 2) {
                                    String htm1 = getPersonSelfHtml() + " 对 " + getPersonHtmlById(chartToUserid) + " 悄悄的说： ";
                                    String privateMess = "javascript:appendItem2('" + toJsString(htm1) + "','" + toJsString(_text) + "')";
                                    privateWebViewLoadMess(privateMess);
                                } else {
                                    // A public message shows "to whom" only in portrait with a
                                    // target; in landscape it is also shown as a green scrolling
                                    // comment.
                                    if (chartToUserid != 0 && !isFulllScreen) {
                                        String htm1 = getPersonSelfHtml() + " 对 " + getPersonHtmlById(chartToUserid) + " 说：";
                                        String privateMess = "javascript:appendItem2('" + toJsString(htm1) + "','" + toJsString(_text) + "')";
                                        publicWebViewLoadMess(privateMess);
                                    } else {
                                        String htm1 = getPersonSelfHtml() + "说： ";
                                        String privateMess = "javascript:appendItem2('" + toJsString(htm1) + "','" + toJsString(_text) + "')";
                                        publicWebViewLoadMess(privateMess);
                                        if (isFulllScreen) {
                                            mDanmakuViewLoadMess(RoomUtils.delHTMLTag(htm1 + _text), true);
                                        }
                                    }
                                }
                                // 普通聊天
                                SocketsServer.getInstance().SendChatMsg(Utility.user.getUserid(), chartToUserid, _text, "", 0, 0, 0, 0, chart_send_kind);
                                refreshTextEditView();
                            } else if (chartKind == 2) {
                                // Flip messages spend the first package of kind 12 with a count
                                // above 0 when there is one; otherwise sendHornMsg is called with
                                // kind 12.
                                Boolean isUsePackage = false;
                                int packageId = 0;
                                for(PackageBo bo : Utility.packageBoList){
                                    if (bo.getPackageKind() == 12 && bo.getPackageNum() > 0){
                                        isUsePackage = true;
                                        packageId = bo.getPackageId();
                                        break;
                                    }
                                }

                                if (isUsePackage){
                                    SocketsServer.getInstance().SendPackageFlipMsg(_text, packageId);
                                }else{
                                    SocketsServer.getInstance().sendHornMsg(_text, 12);
                                }
                                refreshTextEditView();
                            } else if (chartKind == 3) {
                                //小喇叭
                                Boolean isUsePackage = false;
                                int packageId = 0;
                                // Horn messages do the same with package kind 5, falling back to
                                // sendHornMsg with kind 3.
                                for(PackageBo bo : Utility.packageBoList){
                                    if (bo.getPackageKind() == 5 && bo.getPackageNum() > 0){
                                        isUsePackage = true;
                                        packageId = bo.getPackageId();
                                        break;
                                    }
                                }
                                if (isUsePackage){
                                    SocketsServer.getInstance().SendPackageHornMsg(_text, packageId);
                                }else{
                                    SocketsServer.getInstance().sendHornMsg(_text, 3);
                                }
                                refreshTextEditView();
                            }
                            hideSoftKeybord();
                        }
                    }
                }
            }
        };
    }

    /**
     * Shows the control set of the current orientation and re-arms the 3-second hide, or hides
     * both sets; the flag flips at the end either way.
     */
    private void hideOrShowPlayControl(){
        if (isShowMediaController) {
            if (isFulllScreen) {
                horLeftLay.setVisibility(View.VISIBLE);
                horRightLay.setVisibility(View.VISIBLE);
            }else {
                backBtn.setVisibility(View.VISIBLE);
                nameCardLay.setVisibility(View.VISIBLE);
                mediaControlLay.setVisibility(View.VISIBLE);
            }
            //三秒后隐藏
            if (mHandler != null) {
                // Removing the pending message first restarts the 3-second count, so repeated taps
                // keep the controls up.
                mHandler.removeMessages(1);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 3000);
            }
        } else {
            backBtn.setVisibility(View.GONE);
            nameCardLay.setVisibility(View.GONE);
            mediaControlLay.setVisibility(View.GONE);
            horLeftLay.setVisibility(View.GONE);
            horRightLay.setVisibility(View.GONE);
        }
        isShowMediaController = !isShowMediaController;
    }

    /**
     * The gift panel is created once and added hidden, so opening it later only shows it; SDK
     * levels above 13 get PagerGiftFragment2.
     */
    private void initFragmentView(){

        giftLay = (ImageButton) findViewById(R.id.room_gift_btn);
        giftLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeybord();
                setFragmentSelection(1);
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(Utility.sdkInt>13){
            pagerGiftFragment = new PagerGiftFragment2();
            pagerGiftFragment.setRoom(_room);
        }else{
            pagerGiftFragment = new PagerGiftFrag();
            // On the older panel, roomflag 11 passes the room flag where other rooms pass the
            // partner id.
            if(_room.getRoomflag()==11){
                pagerGiftFragment.setRoomAndRefresh(_room.getRoomflag());
            }else{
                pagerGiftFragment.setRoomAndRefresh(_room.getParterid());
            }
        }

        transaction.add(R.id.content_frame, pagerGiftFragment);
        transaction.hide(pagerGiftFragment);
        transaction.commit();
    }

    /**
     * Hides every panel, then shows or lazily creates the one for index; 0 and unknown values
     * leave all panels hidden. The gift panel gets the target list and a money refresh each time.
     */
    public void setFragmentSelection(int index) {
        this.fragmentIndex = index;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_bottom, R.anim.xiu_gift_slide_out_to_bottom);
        hideFragments(transaction);

        switch (index) {
            case 1:
                if (pagerGiftFragment == null) {
                    if(Utility.sdkInt>13){
                        pagerGiftFragment = new PagerGiftFragment2();
                        pagerGiftFragment.setRoom(_room);
                    }else{
                        pagerGiftFragment = new PagerGiftFrag();
                        pagerGiftFragment.setRoomAndRefresh(_room.getParterid());
                    }
                    pagerGiftFragment.setM_arrUserInfo(chartPersonList, giftToUserid);
                    transaction.add(R.id.content_frame, pagerGiftFragment);
                } else {
                    pagerGiftFragment.setM_arrUserInfo(chartPersonList, giftToUserid);
                    pagerGiftFragment.refreshMoney();
                    transaction.show(pagerGiftFragment);
                }
                break;
            case 2:
                if (roomEggFragment == null) {
                    roomEggFragment = new RoomEggFragment();
                    transaction.add(R.id.content_frame, roomEggFragment);
                } else {
                    transaction.show(roomEggFragment);
                }
                break;
            case 3:
                if (roomBoxFragment == null) {
                    roomBoxFragment = new RoomBoxFragment2();
                    transaction.add(R.id.content_frame, roomBoxFragment);
                } else {
                    transaction.show(roomBoxFragment);
                }
                break;
            case 4:
                if (giftStarFragment == null) {
                    giftStarFragment = new RoomGiftStarFragment();
                    giftStarFragment.setGiftList(starGiftList);
                    transaction.add(R.id.content_frame, giftStarFragment);
                } else {
                    transaction.show(giftStarFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();

        // The first time the gift panel opens, its data is refreshed 400 ms later, only once per
        // activity.
        if(isGiftFirstAppear && index == 1){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pagerGiftFragment.refreshData();
                    isGiftFirstAppear = false;
                }
            }, 400);
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (pagerGiftFragment != null) transaction.hide(pagerGiftFragment);
        if (roomEggFragment != null) transaction.hide(roomEggFragment);
        if (roomBoxFragment != null) transaction.hide(roomBoxFragment);
        if (giftStarFragment != null) transaction.hide(giftStarFragment);
    }

    /**
     * The star-gift button hides while starGiftList is empty. The fast-gift button resends the
     * stored fast gift to the main mic user through handler code 1012, only when someone is on mic
     * and a fast gift exists.
     */
    private void initFastGiftView(){

        starGiftLay = (RelativeLayout) findViewById(R.id.gift_fast_btn1);
        if (starGiftList.size() == 0){
            starGiftLay.setVisibility(View.GONE);
        }
        starGiftLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragmentSelection(4);
            }
        });
        fastGIftLay = (RelativeLayout) findViewById(R.id.gift_fast_btn);
        fastGIftLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final UserInfoEx mikeInfo = SocketsServer.getInstance().getUserInfoByid(__userId);// 获取麦上的人
                if (mikeInfo != null && mikeInfo.m_nUserInfo.m_nUserId > 0) {//判断麦上有人
                    if(Utility.getGiftFast(_room.getParterid()) != null) {
                        giftFast.setStageid(Utility.getGiftFast(_room.getParterid()).getStageid());
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("code", 1012);
                        b.putInt("toUserId", __userId);
                        b.putString("toUserName", mikeInfo.m_nUserInfo.m_strUserName);
                        b.putInt("stageNum", Utility.getGiftFast(_room.getParterid()).getNum());
                        msg.setData(b);
                        getHandler().sendMessage(msg);
                    }
                }
            }
        });
        fastGIftImg = (ImageView) findViewById(R.id.gift_fast_img);
        fastGIftText = (TextView) findViewById(R.id.gift_fast_text);
        if (Utility.getGiftFast(_room.getParterid()) != null) {
            fastGIftLay.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Utility.getGiftFast(_room.getParterid()).getImageurl(), fastGIftImg, options);
            fastGIftText.setText(String.valueOf(Utility.getGiftFast(_room.getParterid()).getNum()));
        }
    }

    /**
     * Horn chat shows with its own slide-in animation and hides with the standard one.
     */
    private void showHornWebview(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_bottom_30, R.anim.xiu_gift_slide_out_to_bottom);
        transaction.show(roomHornFragment);
        transaction.commit();
    }

    private void hideHornWebview(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_bottom, R.anim.xiu_gift_slide_out_to_bottom);
        transaction.hide(roomHornFragment);
        transaction.commit();
    }
	
	/**
	 * Sets up the horn toggle, the horn chat panel and the face popup. The title bar returns to
	 * public chat (kind 0), while the horn icon switches to kind 3 and clears the unread count.
	 */
	private void initFacePopView() {
		
	    hornImg = (ImageView) findViewById(R.id.room_horn_btn);
	    hornTips = (TextView) findViewById(R.id.room_horn_tips);
	    chartTitleLay = (RelativeLayout)findViewById(R.id.horn_chart_title_lay);
	    chartTitleLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshChartKindView(0);
				chartTitleLay.setVisibility(View.GONE);
				hornImg.setVisibility(View.VISIBLE);
				if(hornNum > 0){
					hornTips.setVisibility(View.VISIBLE);
				}
				faceImg.setVisibility(View.GONE);
				hideHornWebview();
			}
		});
		
	    hornImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshChartKindView(3);
				chartTitleLay.setVisibility(View.VISIBLE);
				hornImg.setVisibility(View.GONE);
				hornNum = 0;
				hornTips.setVisibility(View.GONE);
				
				faceImg.setVisibility(View.VISIBLE);
				sendMessBtn.setVisibility(View.VISIBLE);
				giftLay.setVisibility(View.GONE);
				
				showHornWebview();
			}
		});
	    
		// The horn chat fragment is created hidden inside horn_web_view and shown only in horn
		// mode.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		roomHornFragment = RoomTab1Fragment.newInstance(3);
        transaction.add(R.id.horn_web_view, roomHornFragment);
        transaction.hide(roomHornFragment);
        transaction.commit();
        
		faceImg = (ImageView) findViewById(R.id.room_face_btn);
		// On the first tap the face view is detached from the decor view, since the popup must add
		// it to its own container and a view can have only one parent. With no measured keyboard
		// height the keyboard opens and the layout listener shows the popup later.
		faceImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speakText.requestFocus();
				
				if(moreFacePopView.getVisibility() == View.GONE){
					moreFacePopView.setVisibility(View.VISIBLE);
					ViewGroup decor = (ViewGroup) instance.getWindow().getDecorView();
			        decor.removeView(moreFacePopView);
				}
				
				if(keybordHeight <= 150){
					isClickFace=true;
					showSoftKeybord(0);
				}else{
					if(moreFacePop.isShowing()){
						hideFacePop();
					}else{
						showSoftKeybord(1);
						moreFacePop.setHeight(keybordHeight);
						showFacePop();
					}
				}
			}
		});
		
        // Adding the inflated face view to the decor view puts room2_face_frame into the
        // activity's view tree, where the fragment transaction below looks up its container.
        ViewGroup decor = (ViewGroup) instance.getWindow().getDecorView();
        LayoutInflater inflater = LayoutInflater.from(instance.getApplicationContext());
        moreFacePopView = (RelativeLayout) inflater.inflate(R.layout.xiu2_room_face_frame, null);
        moreFacePopView.setVisibility(View.GONE);
        decor.addView(moreFacePopView);
        
        roomFaceFragment = new RoomFaceFragment2(); 
        getSupportFragmentManager().beginTransaction().replace(R.id.room2_face_frame, roomFaceFragment).commit();
        
        // Not focusable and needing no input method, so the keyboard stays attached to speakText
        // while faces are picked.
        moreFacePop = new PopupWindow(moreFacePopView,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT, false);
        moreFacePop.setBackgroundDrawable(new BitmapDrawable());
        moreFacePop.setOutsideTouchable(true);
        moreFacePop.setFocusable(false);
        moreFacePop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        moreFacePop.setAnimationStyle(0);
        // Swallow outside touches that land on the face button itself
        moreFacePop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {  
					int [] location = new int[2];  
		            faceImg.getLocationInWindow(location);  
		            int btn_rc_Y = location[1];  
		            int btn_rc_X = location[0];
		            Rect globeRect = new Rect();  
		            faceImg.getLocalVisibleRect(globeRect);  
		            float _x = event.getX();
		            // Event y is relative to the popup top at screenHeight - keybordHeight, so it
		            // is shifted into window coordinates: screen 1920 and keyboard 820 put the top
		            // at 1100, and y = -50 becomes 1050.
		            float _y = (screenHeight-keybordHeight)+event.getY();
		            if(_y > btn_rc_Y && _x > btn_rc_X && _y < (globeRect.height()+ btn_rc_Y) && _x < (globeRect.width() + btn_rc_X)){
		            	return true;
		            }else{
		            	return false;
		            }
		        } else {
			        return false;
		        }  
			}
		});
	}
	
	/**
	 * Safe to call before the popup exists; showFacePop anchors it at the bottom of the root view.
	 */
	public void hideFacePop() {
		if (moreFacePop != null){
			moreFacePop.dismiss();
		}
	}
	
	public void showFacePop() {
		moreFacePop.showAtLocation(mView.getRootView(), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Builds the three-item quick menu. A pick sends the item id between two marker strings as
	 * chat kind 3 on a new thread, echoes it into public chat and returns to the chat tab.
	 */
	private void initCaitiao() {
		final QuickAction caitiaos = new QuickAction(this,1);
		caitiaos.addActionItem(new ActionItem(0, getString(R.string.caitiao0), null));
		caitiaos.addActionItem(new ActionItem(1, getString(R.string.caitiao1), null));
		caitiaos.addActionItem(new ActionItem(2, getString(R.string.caitiao2), null));
		caitiaoLay = (RelativeLayout) findViewById(R.id.caitiao_layout);
        caitiaoLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				caitiaos.showTop(v);
				caitiaos.setAnimStyle(4);
			}
		});
        caitiaos.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {  
	        @Override  
	        public void onItemClick(QuickAction source,int pos, int actionId) { 
	        	if(!Utility.IS_LOGIN) {
	        		if(isNeedLogin()){
			      		showLoginAlert();
			      		return;
	        		}
	        	}
	        	
	        	// A caitiao to a specific user needs that user present and not hidden.
	        	if(chartToUserid != 0){
		        	UserInfoEx infoEx = SocketsServer.getInstance().getUserInfoByid(chartToUserid);
	        		if(infoEx.m_nUserInfo.m_nUserId == 0 || RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1){
	            		Utility.showToast(instance, "不能对隐身人进行此操作!");
	            		return;
	        		}
	        	}
	        	
        		final String _caitiao = "<number>" + actionId + "<number>";
	      		new Thread(){
	        		public void run(){
	        			SocketsServer.getInstance().SendChatMsg(
	    	        			Utility.user.getUserid(), chartToUserid, _caitiao, "",
	    	        			0, 
	    	        			0, 
	    	        			0,
	    	        			0,
	    	        			3);
		        	}
		        }.start();
		        
	        	// Echo text names the target only when one is chosen.
	        	if(chartToUserid == 0){
	        		publicWebViewLoadMess("javascript:appendCaitiao('" + getPersonSelfHtml() + "说： " + _caitiao + "')");
	        	}else{
	        		publicWebViewLoadMess("javascript:appendCaitiao('" + getPersonSelfHtml() + " 对 " + 
	        			getPersonHtmlById(chartToUserid) + "说： " + _caitiao + "')");
	        	}
	        	
				roomTabClick1();
				// The keyboard is closed 100 ms later, after the tab switch.
				speakText.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideSoftKeybord();
					}
				}, 100); 
	        }
	    });
	}
	
	/**
	 * Wires the chat-target picker and the whisper and flip toggles. The list is created afresh
	 * here, replacing the one from the field initializer.
	 */
	private void initTalkUserAndKind() {
		talkToUser = new QuickAction(this,1);
		chartPersonLay = (RelativeLayout) findViewById(R.id.chart_person_lay);
		chartPersonView = (TextView)findViewById(R.id.chart_person_text);
		chartPersonList = new ArrayList<UserInfoEx>();
		chartPersonLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is refilled from chartPersonList on every tap, so new candidates
				// appear without other bookkeeping.
				talkToUser.addUserList(chartPersonList,true);
				talkToUser.showTop(chartPersonLay);
				talkToUser.setAnimStyle(4);
			}
		});
		talkToUser.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos,int actionId) {
				// Item id 0 stands for everyone and forces public chat; any other id is taken as
				// the target user id.
				if(actionId == 0){
					chartKind = 0;
					refreshChartKindView(chartKind);
				}
				
				chartToUserid = actionId;
				chartPersonView.setText(source.getActionItem(pos).getTitle());
			}
		});
		
		chartKindLay = (RelativeLayout)findViewById(R.id.chart_kind_lay);
		priTips = (ImageView)findViewById(R.id.private_tips);
		flipTips = (ImageView)findViewById(R.id.flip_tips);
		// Toggles whisper on and off; feipinLay does the same for flip messages.
		chartKindLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshChartKindView(chartKind==1?
						0:1);
			}
		});

		feipinLay = (RelativeLayout) findViewById(R.id.feipin_layout);
		feipinLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshChartKindView(chartKind==2?
						0:2);
			}
		});
	}
	
	/**
	 * Whisper needs a specific target and a VIP level other than -1; on refusal it returns early,
	 * leaving chartKind, the tips and the hint unchanged. Other values set the kind and the send
	 * label, then refresh the tips and the hint.
	 */
	private void refreshChartKindView(int _chatKind){
		if(_chatKind == 0){
			chartKind = 0;
			sendMessBtn.setText("发送");
		}else if(_chatKind == 1){
			if(chartToUserid == 0){
				Utility.showToast(instance, "不能对所有人说悄悄话!");
				return;
			}else{
				if(RoomUtils.getVipLevelByFlag(Utility.user.getFlag()) == -1){
					Utility.showToast(instance, "VIP会员才能使用悄悄话!");
					return;
				}
					chartKind = 1;
					sendMessBtn.setText("发送");		
			}
		}else if(_chatKind == 2){
			chartKind = 2;
			sendMessBtn.setText("飞屏");
		}else if(_chatKind == 3){
			chartKind = 3;
			sendMessBtn.setText("喇叭");
		}
		
		if(chartKind == 1){
			priTips.setVisibility(View.VISIBLE);
			flipTips.setVisibility(View.GONE);
		}else if(chartKind == 2){
			priTips.setVisibility(View.GONE);
			flipTips.setVisibility(View.VISIBLE);
		}else{
			priTips.setVisibility(View.GONE);
			flipTips.setVisibility(View.GONE);
		}
		setSpeakHints();
	}
	
	/**
	 * Pulse from 1.0 to 1.5 around the centre over 1000 ms, repeated once, so about two seconds;
	 * the gift image hides when it ends.
	 */
	private void initGiftAniView() {
		giftAniImg = (ImageView)findViewById(R.id.gift_effrct_img);
        heartAni = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        heartAni.setRepeatCount(1);
        heartAni.setDuration(1000);
        heartAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				giftAniImg.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Gravity 0 places the popup by absolute screen coordinates: 110 dp left of the button and 6
	 * dp above it.
	 */
	private void showPopSettingsView(View v){
		int[] location = new int[2];
		v.getLocationOnScreen(location); 
		popSettingsWindow.showAtLocation(v, 0, location[0]-Utility.dip2px(110), location[1]-Utility.dip2px(6));
	}
	
	/**
	 * The 110 dp square settings popup offers share, mute (the same listener as the landscape
	 * button) and a report item that only thanks the user.
	 */
	private void initPopSettingsView() {
		LayoutInflater inflater = LayoutInflater.from(instance.getApplicationContext());
        settingsView = (LinearLayout) inflater.inflate(R.layout.xiu2_pop_room_settings, null);
		popSettingsWindow = new PopupWindow(settingsView,Utility.dip2px(110),Utility.dip2px(110),false);
		popSettingsWindow.setBackgroundDrawable(new BitmapDrawable());
		popSettingsWindow.setOutsideTouchable(true);
		popSettingsWindow.setFocusable(true);
		popSettingsWindow.setAnimationStyle(R.style.AnimationFadeTopRight);
		
		RelativeLayout shareBtn = (RelativeLayout)settingsView.findViewById(R.id.share_btn_lay);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popShareView();
				popSettingsWindow.dismiss();
			}
		});

		RelativeLayout voiceBtn = (RelativeLayout)settingsView.findViewById(R.id.voice_btn_lay);
		voiceText = (TextView)settingsView.findViewById(R.id.voice_btn_text);
		voiceBtn.setOnClickListener(voiceChanegListener);
		
		RelativeLayout jubaoBtn = (RelativeLayout)settingsView.findViewById(R.id.jubao_btn_lay);
		jubaoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popSettingsWindow.dismiss();
				Utility.showToast(instance, "感谢您的举报,我们将尽快处理!");
			}
		});
	}

	/**
	 * Person popup actions all use webViewPopUserId: profile, gift, chat, kick, mute and report.
	 * Kick and mute are sent only when RoomUtils.isHideMan on the current user's room flag is not
	 * 1.
	 */
	private void initWebPopView() {
  		LayoutInflater inflater = LayoutInflater.from(instance.getApplicationContext());
  		webPopActionView = (LinearLayout) inflater.inflate(R.layout.xiu_pop_room_person, null);

          RelativeLayout item1 = (RelativeLayout)webPopActionView.findViewById(R.id.item1);
          item1.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if(webViewPopUserId!=0){
                    popWebWindow.dismiss();
                    Utility.showProgressDialog(instance, "请稍候", "加载中...");
                    doGoUserDetail(String.valueOf(webViewPopUserId));
                }
              }
          });
  		RelativeLayout item2 = (RelativeLayout)webPopActionView.findViewById(R.id.item2);
  		item2.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  popWebWindow.dismiss();
              //gift
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      giftToUserid=webViewPopUserId;
                      setFragmentSelection(1);
                  }
              });

              }


          });
      RelativeLayout item3 = (RelativeLayout)webPopActionView.findViewById(R.id.item3);
      item3.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              popWebWindow.dismiss();
              //discus
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      chartToUserid=webViewPopUserId;
                      refreshChartKindView(0);
                      chartPersonView.setText(SocketsServer.getInstance().getUserInfoByid(webViewPopUserId).m_nUserInfo.m_strUserName);
                      showSoftKeybord(0);
                  }
              });

          }
      });
      RelativeLayout item4 = (RelativeLayout)webPopActionView.findViewById(R.id.item4);
      item4.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              popWebWindow.dismiss();
              if(RoomUtils.isHideMan(Utility.user.getRoomFlag())!=1){
                  SocketsServer.getInstance().kickUserOutRoom(webViewPopUserId,0);
              }else{
                  Utility.showToast(instance,getString(R.string.xiu_room_t_info));
              }
          }
      });
      RelativeLayout item5 = (RelativeLayout)webPopActionView.findViewById(R.id.item5);
      item5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              popWebWindow.dismiss();
              if(RoomUtils.isHideMan(Utility.user.getRoomFlag())!=1){
                  SocketsServer.getInstance().banUserSpeaking(webViewPopUserId);
              }else{
                  Utility.showToast(instance,getString(R.string.xiu_room_t_info));
              }
          }
      });
      RelativeLayout item6 = (RelativeLayout)webPopActionView.findViewById(R.id.item6);
      item6.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              popWebWindow.dismiss();
              Utility.showToast(instance,"感谢您的举报,我们将尽快核实处理!");
          }
      });

	}
    @SuppressWarnings("deprecation")
	private void doSocketStart(){
        // Handler and room are set on the singleton before start, so its events go to this
        // activity for the current room.
        new Thread() {
            @Override
            public void run() {
                // 启动网络服务
                SocketsServer.getInstance().handler = getHandler();
                SocketsServer.getInstance().room = _room;
                SocketsServer.getInstance().start();
            }
        }.start();
    }
    /**
     * Drops the outputs of occupied slots, closes the module, clears the static reference and
     * cancels rate monitoring; the slot array keeps its ids.
     */
    private void closeAvmodule(){
        if (aVModule != null) {
            if (__all_mike_user[0]>0) aVModule.DeleteOutput(__all_mike_user[0]);
            if (__all_mike_user[1]>0) aVModule.DeleteOutput(__all_mike_user[1]);
            if (__all_mike_user[2]>0) aVModule.DeleteOutput(__all_mike_user[2]);
            aVModule.Close();
            __hasVedio = 0;
            aVModule = null;
            m_Timer.cancel();
        }
    }
    @Override
    public Handler getHandler() {
        return ttsHandler;
    }

    /**
     * Handles a mic event: kind 1 means a user went on mic, anything else means one left. A userId
     * of 0 is read as the room manager.
     */
    @Override
    public void addVideoMessage(Bundle bundle){
        laodingBar.setVisibility(View.GONE);
        int userid = bundle.getInt("userId");
        if (userid==0){
            userid = _room.getMngerid();
        }
        int kind = bundle.getInt("kind");
        __ip = bundle.getString("ip");
        __port = bundle.getInt("port");
        int maiIndex = bundle.getInt("m_nMikeIndex");
        __roomId = bundle.getInt("roomId");
        if (kind==1) {
            // Records the slot occupant; the welcome text numbers slots from 1 except in roomflag
            // 6.
            __all_mike_user[maiIndex] = userid;
            UserInfoEx mikeInfo = SocketsServer.getInstance().getUserInfoByid(userid);
            mikeUserInfo.put(maiIndex,mikeInfo);
            StringBuffer mess=new StringBuffer();
            mess.append("欢迎");
            if(isXiuchang){
                mess.append("主播");
            }
            mess.append(getPersonHtmlById(userid)+"("+userid+")");
            if(_room.getRoomflag()!=6){
                mess.append("上"+(maiIndex+1)+"麦");
            }else{
                mess.append("上麦");
            }
            publicWebViewLoadMess("javascript:appendItem('"+escapeJsString(mess.toString())+"')");
            // The first stream becomes the main one: the module is created if needed, given a
            // placeholder bitmap of the video size, attached to its slot frame and its video
            // turned on.
            if (__hasVedio == 0) {
                __maiIndex = maiIndex;
                __hasVedio = 1;
                __userId = userid;
                if (aVModule==null){
                    aVModule = new AVModule(instance);
                    aVModule.Init(__ip, __port, __roomId, SocketsServer.getInstance()
                                    .getM_nUserId(), __buffTimer,
                            roomAVSetting.m_btVideoType,
                            roomAVSetting.m_nVideoWide,
                            roomAVSetting.m_nVideoHeight,
                            roomAVSetting.m_btVideoframe,
                            roomAVSetting.m_btVideoQuality, 1,
                            roomAVSetting.m_btAudioType,
                            roomAVSetting.m_nAudioSample,
                            roomAVSetting.m_btAudioChannels,
                            roomAVSetting.m_nAudioBitRate, 16,
                            1);
                }
                byte[] bytes = Utility.Bitmap2Bytes2(roomAVSetting.m_nVideoWide,roomAVSetting.m_nVideoHeight);
                aVModule.SetBitmap(bytes);
                if (maiIndex==0){
                    palyMedia.setVisibility(View.VISIBLE);
                    aVModule.InsertOutput(userid, palyMedia,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }else  if (maiIndex==1){
                    palyMedia2.setVisibility(View.VISIBLE);
                    aVModule.InsertOutput(userid, palyMedia2,new ViewGroup.LayoutParams(Utility.screenWidth,Utility.screenWidth*__height/__width));
                }else {
                    palyMedia3.setVisibility(View.VISIBLE);
                    aVModule.InsertOutput(userid, palyMedia3,new ViewGroup.LayoutParams(Utility.screenWidth,Utility.screenWidth*__height/__width));
                }

                aVModule.SetVideoStatus(__all_mike_user[maiIndex], 1);
                updateAVWithAppSettings();
                playLayout.setBackgroundResource(0);
            } else {
                // Later streams are attached with video off; only the main slot's video plays
                // until the user changes page.
                if (maiIndex==0){
                    palyMedia.setVisibility(View.VISIBLE);
                    aVModule.InsertOutput(userid, palyMedia,new ViewGroup.LayoutParams(Utility.screenWidth,Utility.screenWidth*__height/__width));
                }else  if (maiIndex==1){
                    palyMedia2.setVisibility(View.VISIBLE);
                    aVModule.InsertOutput(userid, palyMedia2,new ViewGroup.LayoutParams(Utility.screenWidth,Utility.screenWidth*__height/__width));
                }else {
                    palyMedia3.setVisibility(View.VISIBLE);
                    aVModule.InsertOutput(userid, palyMedia3,new ViewGroup.LayoutParams(Utility.screenWidth,Utility.screenWidth*__height/__width));
                }
                aVModule.SetVideoStatus(__all_mike_user[maiIndex], 0);

                updateAVWithAppSettings();
            }

            // Multi-mic pages are rebuilt from occupied slots: slots [0, 55, 77] with main user 77
            // give two pages and select page 1.
            if(!isXiuchang){
                viewList=new ArrayList<FrameLayout>();
                int selectItem=0;
                for (int ii = 0; ii < __all_mike_user.length; ii++) {
                    if (__all_mike_user[ii]>0){
                        if (ii == 0) {
                            viewList.add(palyMedia);
                        } else if (ii == 1) {
                            viewList.add(palyMedia2);

                        } else {
                            viewList.add(palyMedia3);
                        }
                        if(__all_mike_user[ii]==__userId){
                            selectItem=viewList.size()-1;
                        }
                    }

                }
                vedioAdapter.setDataView(viewList);
                vedioAdapter.notifyDataSetChanged();
                vedioPager.setCurrentItem(selectItem);
            }
         //玩家信息
            if(_room.getRoomflag()!=6){
               // Only the main slot updates the name card; hostLevel - 1 is clamped at 0, so
               // levels 0 and 1 both use the first star image.
               if(__maiIndex==maiIndex){
                   managerNameView.setText(mikeInfo.m_nUserInfo.m_strUserName);
                   managerIdView.setText("ID:"+mikeInfo.m_nUserInfo.m_nUserId);
                   int hostLevel=RoomUtils.getParterHostLevel(mikeInfo.m_nUserInfo.m_nUserFlag);
                   hostImg.setImageResource(Constants.STAR_URLS_PARTER[hostLevel-1>0?hostLevel-1:0]);
                   hostRichImg.setImageResource(Constants.HOST_MAI_URLS[__maiIndex]);
                   refreshAttentImg();
               }
            }
            //聊天对象
            if(!chartPersonList.contains(mikeInfo)){
                // The first mic user also becomes the default chat target.
                if(chartPersonList.size()==0){
                    chartToUserid=mikeInfo.m_nUserInfo.m_nUserId;
                    chartPersonView.setText(mikeInfo.m_nUserInfo.m_strUserName);
                }
                chartPersonList.add(mikeInfo);
            }


        } else {
            //主播
            if (aVModule!=null&&userid==__userId){
                // When the main user leaves, the main stream is unbound so showNextVedio can
                // choose another.
                __userId = 0;

                __hasVedio = 0;
            }
            StringBuffer mess=new StringBuffer();

            if(isXiuchang){
                mess.append("主播");
            }

            // The name comes from the history lookup, which still holds users who have left.
            mess.append(getHisHtmlById(userid)+"("+userid+")");
            if(isXiuchang){
                mess.append("下麦");
            }else{
                mess.append("下" + (maiIndex+1) + "麦");
            }
            publicWebViewLoadMess("javascript:appendItem('"+escapeJsString(mess.toString())+"')");

            __all_mike_user[maiIndex] = 0;
            mikeUserInfo.remove(maiIndex);
            if (aVModule!=null) aVModule.DeleteOutput(userid);
            // The single-host layout shows the no-video background when slot 0 empties; multi-mic
            // rooms move to the next stream.
            if(isXiuchang){
                if(maiIndex==0){
                    palyMedia.setVisibility(View.GONE);
                    noVedioAction();
                }
            }else{//pariting
              showNextVedio();
            }

        }
    }

    /**
     * Same escaping as toJsString but requires a non-null value.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Rebinds the main stream to the first occupied slot, keeping the current user's slot when it
     * is still occupied. Slots [0, 55, 77] with main user 0 give slot 1 and user 55; no occupied
     * slot shows a toast and the no-video background.
     */
    private void showNextVedio(){
        int macIndex=-1;
        int selectItem=0;
        viewList=new ArrayList<FrameLayout>();
        for (int ii = 0; ii < __all_mike_user.length; ii++) {
           if (__all_mike_user[ii]>0){
               if (ii == 0) {
                   viewList.add(palyMedia);
               } else if (ii == 1) {
                   viewList.add(palyMedia2);

               } else {
                   viewList.add(palyMedia3);

               }
               if (macIndex==-1)  macIndex = ii;
               if(__all_mike_user[ii]==__userId){
                   macIndex = ii;
                   selectItem=viewList.size()-1;
               }
           }

        }
        vedioAdapter.setDataView(viewList);
        vedioAdapter.notifyDataSetChanged();
        if (macIndex>=0){
            vedioPager.setCurrentItem(selectItem);
            __hasVedio = 1;
            __maiIndex = macIndex;
            __userId = __all_mike_user[__maiIndex];
            refreshAttentImg();
            updateAVWithAppSettings();
        }else {
            Utility.showToast(instance,"没有可以切换的视频");
            noVedioAction();
        }

    }
    /**
     * 视频显示设置
     */
    private void updateAVWithAppSettings() {
        if (AppInfoKeeper.getAppWifiVedio(instance.getApplicationContext()) == 0) {
            if (__netKind != 1) {
                aVModule.SetVideoStatus(__userId, 0);
                isStop_video=1;
            }
        }
        new Thread() {
            public void run() {
                doWithNetRate();
            };
        }.start();

    }
    /**
     * Rebuilds the AV module for a user; an id of 0 keeps the current user and module. Creation
     * runs on a worker thread while the output is attached on the UI thread.
     */
    private void changeVedio(int useId){
        if(useId!=0){
            closeAvmodule();
            __userId=useId;
        }

        if (__canInsertOutput){
            __hasVedio=1;

            new Thread() {
                public void run() {
                   try {
                       // The module is created and initialised on a worker thread.
                       // InsertOutput and the stop states are posted back, because it attaches a view.
                       aVModule = new AVModule(instance);

                       aVModule.Init(__ip, __port, __roomId, SocketsServer.getInstance()
                                       .getM_nUserId(), __buffTimer,
                               roomAVSetting.m_btVideoType,
                               roomAVSetting.m_nVideoWide,
                               roomAVSetting.m_nVideoHeight,
                               roomAVSetting.m_btVideoframe,
                               roomAVSetting.m_btVideoQuality, 1,
                               roomAVSetting.m_btAudioType,
                               roomAVSetting.m_nAudioSample,
                               roomAVSetting.m_btAudioChannels,
                               roomAVSetting.m_nAudioBitRate, 16,
                               1);
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               aVModule.InsertOutput(__userId, palyMedia, new ViewGroup.LayoutParams(Utility.screenWidth, Utility.screenWidth * __height / __width));
                               if (isStop_video == 1) aVModule.SetVideoStatus(__userId, 0);
                               if (isStop_audio == 1) {
                                   aVModule.SetAudioStatus(__all_mike_user[0], 0);
                                   aVModule.SetAudioStatus(__all_mike_user[1], 0);
                                   aVModule.SetAudioStatus(__all_mike_user[2], 0);
                               }
                           }
                       });

                    }catch (Exception e){
                       Log.e("---------aVModule error:",String.valueOf(e.getCause()));
                   }
                };
            }.start();


            // These run right after the worker starts; while aVModule is still null they only
            // record the stopped-video state.
            if(isStop_video==1 && aVModule != null){
                aVModule.SetVideoStatus(__userId, 0);
            }

            if (isStop_audio==1 && aVModule != null){
                aVModule.SetAudioStatus(
                        __all_mike_user[0], 0);
                aVModule.SetAudioStatus(__all_mike_user[1], 0);
                aVModule.SetAudioStatus(__all_mike_user[2], 0);

            }

            if (AppInfoKeeper.getAppWifiVedio(instance.getApplicationContext()) == 0) {
                if (__netKind != 1)  {
                    if (aVModule != null) aVModule.SetVideoStatus(__userId, 0);
                    isStop_video=1;
                }
            }
            new Thread() {
                public void run() {
                    doWithNetRate();
                };
            }.start();
        }
    }
	/**
	 * Confirm goes to the pay hook; cancel closes the room.
	 */
	public void showPayAlert(){
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
		builder.setTitle("VIP用户才能进入人满房间");
		builder.setMessage("VIP用户才能进入人满房间");
		builder.setPositiveButton("充值", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				gotoPayActivity();
				dialogInterface.dismiss();
			}

		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				instance.finish();
			}

		});
		builder.show();
	}
	//公聊消息（全屏时在 API 19 上不显示）
	public void publicWebViewLoadMess(String mess){
		// A null handler drops the message; landscape on API 19 drops it too.
		if(publicChatHandler != null && (!isFulllScreen || Build.VERSION.SDK_INT != 19)){
			publicChatHandler.addMessage(mess);
		}
	}
	//私聊消息，并在标签上提示
	public void privateWebViewLoadMess(String privateMess){
		// Also flags the private tab, including for clear() calls.
		if(privateChatHandler != null){
			privateChatHandler.addMessage(privateMess);
			mAdapter.setShowTips(true);
			mIndicator.notifyDataSetChanged();
		}
	}
	/**
	 * Hooks that do nothing in this class. isNeedLogin returning false lets logged-out users pass
	 * every check that pairs it with IS_LOGIN.
	 */
	public void gotoPayActivity(){};

	public void gotoUserDetailActivity(User m){};

	public void gotoRankActivity(){};
	public void gotoSmallActivity(){};
	public void doWebviewInAction(String url){};
	public Boolean isShowShareBtn(){return false;}

	public void gotoLoginActivity(){};
	public void gotoRegiestActivity(){};
	public void showLoginAlert(){};
	public Boolean isNeedLogin(){
		return false;
	}
	//接收进入房间通知
	public void addRoomInMessage(String message,int color){
		// Announces entering users the viewer may see, and only those with a VIP, rich or host
		// level. Kind 6 needs the user's add flag to be non-zero. Any parse error is only logged.
		try {
			JSONObject jo = new JSONObject(message);
			UserInfo user = new UserInfo(jo);
			if(RoomUtils.isHideMan(user.m_nUserFlag) != 1 || UserHasAuth.canSeeHideman(user.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid())){
				int rich = user.m_nUserLevel;
				int vip = RoomUtils.getVipLevelByFlag(user.m_nUserFlag);
				int host = 0;
				// In roomflag 6 only the manager gets a host level; other rooms read the partner
				// host level from the flags.
				if(_room.getRoomflag() == 6){
					if(user.m_nUserId == _room.getMngerid()){
						host = RoomUtils.getHostLevel(user.m_nUserFlag);
					}
				}else{
					host = RoomUtils.getParterHostLevel(user.m_nUserFlag);
				}
				if(vip != -1 || rich > 0 || host >0){
					if(color != 6 || SocketsServer.getInstance().getUserInfoByid(user.m_nUserId).m_nAddFlag != 0 ){
						StringBuffer webMess = new StringBuffer();
						// A host entering a roomflag 6 room marks the host present and may add
						// weekly-star and monthly-star lines with cached gift icons.
						if(host > 0  && _room.getRoomflag() == 6){
							_hasHostInRoom = true;
							webMess.append("<img class=\"imghost\" src=\"file:///android_res/drawable/xiu_star_"+host+".png\">");
							if(isXiuchang){
								webMess.append("主播");
							}
							List <HostStarInfo> starWeekEnumList =  RoomUtils.getHostWeekStar(user.m_nStageStarId,user.m_nOtherFlag);
							if(starWeekEnumList.size()>0){// 账号处于周星的状态
								StringBuffer starMess = new StringBuffer();
								starMess.append("欢迎");
								for(HostStarInfo starEnum : starWeekEnumList){
									Gift star = Utility.giftMap.get(starEnum.getStageId());
									if(star != null){
										if(DiskCacheUtils.findInCache(star.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null){
											String imgPath = ImageLoader.getInstance().getDiskCache().get(star.getImageurl()).getAbsolutePath();
											star.setCachePath(imgPath);
										}else{
											// A gift icon not yet on disk is only queued for
											// loading; this message still uses whatever cache path
											// the gift already holds.
											ImageLoader.getInstance().loadImage(star.getImageurl(), options, null);
										}
										starMess.append("<img class=\"imggift\"  src=\""+star.getCachePath()+"\">");
									}
								}
								starMess.append("周星主播"+getPersonHtmlByIdName(user.m_nUserId,user.m_strUserName)
										+getUserInAndOutHtml(" 进入房间"));
								publicWebViewLoadMess("javascript:appendItem('"+starMess.toString()+"')");
							}
							List <HostStarInfo> starMonthEnumList =  RoomUtils.getHostMonthStar(user.m_nStageStarId,user.m_nOtherFlag);
							if(starMonthEnumList.size()>0){// 账号处于月星的状态
								StringBuffer starMess = new StringBuffer();
								starMess.append("欢迎");
								for(HostStarInfo starEnum : starMonthEnumList){
									Gift star = Utility.giftMap.get(starEnum.getStageId());
									if(star != null){
										if(DiskCacheUtils.findInCache(star.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null){
											String imgPath = ImageLoader.getInstance().getDiskCache().get(star.getImageurl()).getAbsolutePath();
											star.setCachePath(imgPath);
										}else{
											ImageLoader.getInstance().loadImage(star.getImageurl(), options, null);
										}
										starMess.append("<img class=\"imggift\"  src=\""+star.getCachePath()+"\">");
									}
								}
								starMess.append("月星主播"+getPersonHtmlByIdName(user.m_nUserId,user.m_strUserName)
										+getUserInAndOutHtml(" 进入房间"));
								publicWebViewLoadMess("javascript:appendItem('"+starMess.toString()+"')");
							}

						}
						if(host > 0  && _room.getRoomflag() != 6){
							webMess.append("<img class=\"imghost\" src=\"file:///android_res/drawable/xiu_parter_star"+host+".png\">");
							if(isXiuchang){
								webMess.append("主播");
							}
						}
						// The rich badge shows only for non-hosts; the VIP badge shows for any VIP
						// level.
						if(rich > 0 && host == 0){
							webMess.append("<img  class=\"imghost\" src=\"file:///android_res/drawable/xiu_rich_"+rich+".png\">");
							webMess.append(" ");
						}
						if(vip != -1){
							webMess.append("<img class=\"imgvip\" src=\"file:///android_res/drawable/xiu_vip"+vip+".png\">");
						}
						webMess.append(getPersonHtmlByIdName(user.m_nUserId,user.m_strUserName));
						webMess.append(getUserInAndOutHtml(	"进入房间"));
						publicWebViewLoadMess("javascript:appendItem('"+webMess.toString()+"')");
						// Users with reserve flags get one more welcome line with each event's
						// picture.
						if(user.m_nReserveFlag != 0){
							List<ActiveEvent> actives =  RoomUtils.getActiveEvent(user.m_nReserveFlag);
							if(actives.size()>0){
								StringBuffer activesMess = new StringBuffer();
								activesMess.append("欢迎");
								for(ActiveEvent active : actives){
									if(active.getEnterRoomPic() != null){
										activesMess.append("<img src=\""+active.getEnterRoomPic()+"\">");
									}
								}
								activesMess.append(getPersonHtmlByIdName(user.m_nUserId,user.m_strUserName)
										+getUserInAndOutHtml(" 进入房间"));
								publicWebViewLoadMess("javascript:appendItem('"+activesMess.toString()+"')");
							}
						}

					}

				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}


	}
	//接收退出房间通知
	public void addRoomOutMessage(String message){
		// Only VIP users' exits are announced; the host's exit also clears the host-present flag.
		try {
			JSONObject jo = new JSONObject(message);
			UserInfo user = new UserInfo(jo);
			if(managerDetail !=null && managerDetail.getUserid() == user.m_nUserId){
				_hasHostInRoom = false;
			}
			if(RoomUtils.isHideMan(user.m_nUserFlag) != 1 || UserHasAuth.canSeeHideman(user.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid())){
				int vip = RoomUtils.getVipLevelByFlag(user.m_nUserFlag);
				if(vip != -1){
					StringBuffer webMess = new StringBuffer();
					webMess.append("<img class=\"imgvip\" src=\"file:///android_res/drawable/xiu_vip"+vip+".png\">");
					webMess.append(getUserInAndOutHtml(htmlText(user.m_strUserName)));
					webMess.append(getUserInAndOutHtml("退出房间"));
					publicWebViewLoadMess("javascript:appendItem('"+webMess.toString()+"')");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void personClickAction(int userId,String personName){
		// Stored first, so the popup items act on this user. Visible users are added to the chat
		// targets; absent or hidden ones get a toast and no popup.
		webViewPopUserId = userId;
		if(userId != 0){
			UserInfoEx ur = SocketsServer.getInstance().getUserInfoByid(userId);
			if(ur.m_nUserInfo.m_nUserId != 0 &&(RoomUtils.isHideMan(ur.m_nUserInfo.m_nUserFlag) != 1 || UserHasAuth.canSeeHideman(ur.m_nUserInfo.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid()))){
				if(!chartPersonList.contains(SocketsServer.getInstance().getUserInfoByid(webViewPopUserId))){
					chartPersonList.add(SocketsServer.getInstance().getUserInfoByid(webViewPopUserId));
				}

			}else{
				if(ur.m_nUserInfo.m_nUserId != 0){
					Utility.showToast(instance, "用户使用魔法消失了!");
					return;
				}else{
					Utility.showToast(instance, "用户不在当前房间!");
					return;
				}

			}
		}
		TextView toName = (TextView) webPopActionView.findViewById(R.id.name);
		toName.setText(personName);
		// A new popup is made on every call around the shared view and centred on the main view.
		popWebWindow= new PopupWindow(webPopActionView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,false);
		popWebWindow.setBackgroundDrawable(new BitmapDrawable());
		popWebWindow.setOutsideTouchable(true);
		popWebWindow.setFocusable(true);
		popWebWindow.setAnimationStyle(R.style.AnimationFade);

		popWebWindow.showAtLocation(mView, Gravity.CENTER,
				0, 0);
	}
	//SNS分享
	public void popShareView(){
		// Needs login; builds a share link from the current user id and room id, with the room
		// image.
		if(!Utility.IS_LOGIN){
			showLoginAlert();
		}else{
			String url ="http://www.liveroom.example/share.jsp?userId="+(String.valueOf(Utility.user.getUserid()))+"&roomId="+(String.valueOf(_room.getRoomid()));
			OnekeyShare oks = new OnekeyShare();
			// 标题
			oks.setTitle(String.format(instance.getString(R.string.xiu_share_mess),String.valueOf(Utility.user.getUserid())));

			// 标题链接
			oks.setTitleUrl(url);
			// 分享文本
			oks.setText(String.format(instance.getString(R.string.xiu_share_mess),String.valueOf(Utility.user.getUserid())));
			oks.setImageUrl(_room.getImage());
			// 分享链接
			oks.setUrl(url);
			// 分享此内容的网站名称
			oks.setSite(instance.getString(R.string.app_name));

			// 分享此内容的网站地址
			oks.setSiteUrl("http://www.liveroom.example");


			// 启动分享GUI
			oks.setSilent(false);
			oks.show(instance,"");
		}
	}
	public String getPersonHtmlById(int person_id){
		 // Anchor carrying the user id in android_user_id with the name escaped by htmlText.
		 String str1=" <a class=\"person\" android_user_id=\""+person_id+"\">"+htmlText(SocketsServer.getInstance().getUserInfoByid(person_id).m_nUserInfo.m_strUserName)+"</a>";
		return str1;
	}
	public String getPersonHtmlByIdName(int person_id,String _name){
		 String str1=" <a class=\"person\" android_user_id=\""+person_id+"\">"+htmlText(_name)+"</a>";
		return str1;
	}
	/**
	 * htmlEncode escapes markup and quotes; backslashes become &#92; and line breaks spaces, so
	 * "a\b" gives "a&#92;b" and the result fits inside a single-quoted script string. Null is
	 * returned as null.
	 */
	private static String htmlText(String text){
		if(text == null){
			return null;
		}
		return TextUtils.htmlEncode(text).replace("\\", "&#92;").replace("\r", " ").replace("\n", " ");
	}

	public String getUserInAndOutHtml(String mess){
		 String str1="<span class=\"userin\" >"+mess+"</span>";
		return str1;
	}
	public String getHisHtmlById(int person_id){
		// Uses the history lookup, so a user who has already left still has a name.
		String str1="<a class=\"personself\" >"+htmlText(SocketsServer.getInstance().getHisUserInfoByid(person_id).m_nUserInfo.m_strUserName)+"</a>";
		return str1;
	}
	public String getPersonSelfHtml(){
		String str1="<a class=\"personself\" >"+"您 "+"</a>";
		return str1;
	}
	public void setUserListHandler(RoomUserListHandler userListHandler) {
		this.userListHandler = userListHandler;
	}
	public RoomUserListHandler getUserListHandler(){
		return userListHandler;
	}
	public PublicChatHandler getPublicChatHandler() {
		return publicChatHandler;
	}
	public void setPublicChatHandler(PublicChatHandler publicChatHandler) {
		this.publicChatHandler = publicChatHandler;
	}
	public PublicChatHandler getPrivateChatHandler() {
		return privateChatHandler;
	}
	public void setPrivateChatHandler(PublicChatHandler privateChatHandler) {
		this.privateChatHandler = privateChatHandler;
	}
	/**********************************
	 * 监听程序
	 **********************************/
	public void hideGiftFragment() {
		// Closing a panel is the same as selecting panel 0.
		setFragmentSelection(0);
	}
	@Override
	public int getBoxTotalCnt() {
		return _boxCnt;
	}
	/**
	 * Box counts are only stored here; setBoxUserCnt also forwards to the more-tab handler.
	 */
	@Override
	public void setBoxTotalCnt(int num) {
		_boxCnt = num;
	}
	@Override
	public void setBoxUserCnt(int num) {
		_boxUserCnt = num;
		if(roomMoreTabHandler != null){
			roomMoreTabHandler.refreshUserBoxCnt(_boxUserCnt);
		}
	}
	@Override
	public int getBoxUserCnt() {
		return _boxUserCnt;
	}
	@Override
	public void doOpenBox() {
		// Box opening goes to the socket service only for logged-in users.
		if(!Utility.IS_LOGIN){
			showLoginAlert();
		}else{
			SocketsServer.getInstance().requestKaibaoxiang();
		}
	}
	@Override
	public void hideBoxFragment() {
		setFragmentSelection(0);
	}
	@Override
	public void hideEggFragment() {
		setFragmentSelection(0);
	}
	@Override
	public void appendFaceText(int position) {
		// Turns a 0-based face position into a two-digit code: position 4 gives ":/A05", position
		// 11 gives ":/A12".
		String target = "";
		if(position + 1 < 10){
			target = ":/A0"+String.valueOf(position + 1);
		}else{
			target = ":/A"+String.valueOf(position + 1);
		}
		insetImage(position,target);
	}


	/**
	 * Inserts the face code at the cursor with an image span 40 dp scaled by density. Asset
	 * numbers skip two: positions 0-8 keep their number, 9-18 add 1 and 19 on add 2, so 9 loads
	 * 10.png and 19 loads 21.png.
	 */
	public void insetImage(int position,String imageName){
		String face_str = String.valueOf(position);
		if(position>8){
			if(position<=18){
				face_str = String.valueOf(position+1);
			}else{
				face_str = String.valueOf(position+2);
			}
		}
		String file = "emo/"+ face_str +".png";
		try {
			InputStream inputStream = instance.getAssets().open(file);
			Bitmap image = Utility.InputStream2Bitmap(inputStream);

			int _width = (int) (40 * Utility.getDensity(instance));

			Editable eb = speakText.getEditableText();
			int qqPosition = speakText.getSelectionStart();
			SpannableString ss = new SpannableString(imageName);

			Drawable drawable = Utility.zoomDrawable(new BitmapDrawable(image), _width, _width);
			ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The bounds inset the image 2 pixels from the left.
			drawable.setBounds(2, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

			eb.insert(qqPosition, ss);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public int getStageId(){
		return gift.getStageid();
	}

	/**
	 * Replaces the whole selected gift, not only its stage id.
	 */
	public void setStageId(Gift newGift){
		gift = newGift;
	}

	public View getSelGiftView() {
		return selGiftView;
	}

	public void setSelGiftView(View selGiftView) {
		this.selGiftView = selGiftView;
	}

	private void roomTabClick1() {
		mIndicator.setCurrentItem(0);
	}
	/**
	 * Profiles open only in the single-host layout or for users flagged as mobile; robots get a
	 * "no profile" toast.
	 */
	@Override
	public void onUserListButtonPressed1(final UserInfoEx info) {
		// 弹出用户档案
		if(isXiuchang || RoomUtils.isFromMobile(info.m_nUserInfo.m_nUserExFlag)){
			if(RoomUtils.isRobot(info.m_nUserInfo.m_nUserType)){
				Utility.showToast(instance, "该用户暂未设置档案!");
				return;
			}
			
			Utility.showProgressDialog(instance, "加载中...", "加载中...");
			doGoUserDetail(String.valueOf(info.m_nUserInfo.m_nUserId));
		}else{
			Utility.showToast(instance, "该用户暂未设置档案!");
		}
	}
	/**
	 * Adds the user as a gift target and opens the gift panel aimed at them.
	 */
	@Override
	public void onUserListButtonPressed2(UserInfoEx info) {
		// 送礼给该用户
		if(!chartPersonList.contains(info)){
			chartPersonList.add(info);
		}
		giftToUserid=info.m_nUserInfo.m_nUserId;
		setFragmentSelection(1);
	}

	/**
	 * Public chat aimed at the user: mode 0 is set first, then the target and label.
	 */
	@Override
	public void onUserListButtonPressed3(UserInfoEx info) {
		// 公聊
		if(!chartPersonList.contains(info)){
			chartPersonList.add(info);
		}
		roomTabClick1();
		refreshChartKindView(0);
		chartToUserid = info.m_nUserInfo.m_nUserId;
		chartPersonView.setText(info.m_nUserInfo.m_strUserName);
		showSoftKeybord(0);
	}

	/**
	 * The target must be set before refreshChartKindView(1), because whisper is refused while the
	 * target is 0.
	 */
	@Override
	public void onUserListButtonPressed4(UserInfoEx info) {
		// 对聊
		if(!chartPersonList.contains(info)){
			chartPersonList.add(info);
		}
		roomTabClick1();
		chartToUserid = info.m_nUserInfo.m_nUserId;
		refreshChartKindView(1);
		chartPersonView.setText(info.m_nUserInfo.m_strUserName);
		showSoftKeybord(0);
	}

	/**
	 * Kick and mute follow the same own-hidden-flag check as the person popup.
	 */
	@Override
	public void onUserListButtonPressed6(UserInfoEx info) {
		if(RoomUtils.isHideMan(Utility.user.getRoomFlag()) != 1){
			SocketsServer.getInstance().kickUserOutRoom(info.m_nUserInfo.m_nUserId, 0);
		}else{
			Utility.showToast(instance, getString(R.string.xiu_room_t_info));
		}
	}

	@Override
	public void onUserListButtonPressed7(UserInfoEx info) {
		// 禁言
		if(RoomUtils.isHideMan(Utility.user.getRoomFlag()) != 1){
			SocketsServer.getInstance().banUserSpeaking(info.m_nUserInfo.m_nUserId);
		}else{
			Utility.showToast(instance, getString(R.string.xiu_room_t_info));
		}
	}

	@Override
	public void onUserListButtonPressed5(UserInfoEx info) {
		// 举报
		Utility.showToast(instance, "感谢您的举报,我们将尽快核实处理!");
	}

	/**
	 * With permission, flips the hidden state according to the given info's hidden flag.
	 */
	@Override
	public void onUserListButtonPressed8(UserInfoEx info) {
		if(UserHasAuth.canHideMan(Utility.user.getRoomFlag())){
			if(RoomUtils.isHideMan(info.m_nUserInfo.m_nUserFlag)==1){
				SocketsServer.getInstance().HideOrShowUserSelf(0);
			}else{
				SocketsServer.getInstance().HideOrShowUserSelf(1);
			}
		}else{
			Utility.showToast(instance, "无权限！");
		}
	}

	public void hideRoomFace(){}

	/**
	 * Fetches a profile, closes the progress dialog and hands the user to the
	 * gotoUserDetailActivity hook.
	 */
	@Override
	public void doGoUserDetail(String userId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));

		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler(){
			@Override
			public void onSuccess(String response) {
				User user = ApiData.getInstance().doGetUserDetailAction(response);
				Utility.closeProgressDialog();
				RoomBaseActivity.this.gotoUserDetailActivity(user);
			}


		}, params);
	}

	@Override
	public void gotoRankFansActivity() {

	}

	@Override
	public void gotoManagerDetail() {
		if(managerDetail!=null){
			gotoUserDetailActivity(managerDetail);
		}
	}

	@Override
	public void popEggView() {
		setFragmentSelection(2);
	}

	@Override
	public void popBoxView() {
		setFragmentSelection(3);
	}

	@Override
	public Room getRoom() {
		return _room;
	}

	/**
	 * 50 or more gifts play the large animation over the player; fewer pulse the small gift image.
	 * 66 takes the large path, 10 the small one.
	 */
	@Override
	public void showGifSendAni(int stageId,int num) {
		if(num>=50){
			AnimUtil.add(getApplicationContext(), playLayout,stageId, num,isFulllScreen);
		}else{
			AnimUtil.showGiftAni(giftAniImg, stageId, num, heartAni);
		}
	}

	@Override
	public void refreshMoney() {
		if(pagerGiftFragment!=null){
			pagerGiftFragment.refreshMoney();
		}
	}

	@Override
	public void hideGiftLayAndShowTab1() {
		mIndicator.setCurrentItem(0);
		setFragmentSelection(0);
	}
	
	@Override
	public void showToast(String mess) {
		Utility.showToast(instance, mess);
	}
	

	/**
	 * Replaces the shared server list; tsIndex keeps its value and changeTsInfo wraps it to the
	 * new size.
	 */
	@Override
	public void setTsIpAndPortList(TSInfo info) {
		tsIpAndPortList=RoomUtils.getIpAndPortList(info.szTsList,Utility.baseInfo.getIpType(),info.m_nTsPort,info.m_nTsPort_CNC);
	}
	
	@Override
	public void refreshYoukeCnt(int cnt) {
		youkeCount=cnt;
	}

	/**
	 * New AV settings rebuild the module for the same user while a stream is bound.
	 */
	@Override
	public void vedioChangeAction(RoomAVSetting settings) {
		roomAVSetting = settings;
		if(__hasVedio==1){
			changeVedio(__userId);
		}
	}

	/**
	 * Host upgrades clamp the star index into the colour table and change the image only for index
	 * 1 or more. Rich levels 1 to 26 are announced and copied to the current user's record when it
	 * is theirs.
	 */
	@Override
	public void userInfoChangeAction(UserInfoChange infoChange) {
		StringBuffer mess = new StringBuffer();
		if(infoChange.m_nUserId == _room.getMngerid() && infoChange.hostLevel>0){
			int starLevel = infoChange.hostLevel -1;
			if(starLevel < 0 || starLevel >= Constants.STAR_URLS_COLOR.length){
				starLevel = 0;
			}
			if(starLevel > 0){
				hostImg.setImageResource(Constants.STAR_URLS_COLOR[starLevel]);
			}

			mess.append("javascript:appendNotice('");
			mess.append("<span class=\"info\">");
			mess.append("【升级消息】恭喜主播");
			mess.append(getHisHtmlById(infoChange.m_nUserId));
			mess.append("晋升");
			mess.append("<img class=\"imghost\" src=\"file:///android_res/drawable/xiu_star_"+infoChange.hostLevel+".png\">");
			mess.append("</span>");
			mess.append("')");
			publicWebViewLoadMess(mess.toString());
		}else if(infoChange.richLevel>0 && infoChange.richLevel <= 26){
			mess.append("javascript:appendNotice('");
			mess.append("<span class=\"info\">");
			mess.append("【升级消息】恭喜");
			mess.append(getHisHtmlById(infoChange.m_nUserId));
			mess.append("晋升");
			mess.append("<img height=\"20\" width=\"44\" src=\"file:///android_res/drawable/xiu_rich_"+infoChange.richLevel+".png\">");
			mess.append("</span>");
			mess.append("')");
			publicWebViewLoadMess(mess.toString());

			if(infoChange.m_nUserId == Utility.user.getUserid()){
				Utility.user.setRichLevel(infoChange.richLevel);
			}
		}
	}

	@Override
	public void giftSendAction(Bundle bundle, int code) {
		int toUserId = bundle.getInt("toUserId");
		String toUserName = bundle.getString("toUserName");

		// Code 1013 always goes to the host, so it fails when the host is absent or not yet
		// fetched.
		if (code == 1013) {
			if (!_hasHostInRoom || managerDetail == null) {
				Utility.showToast(instance, "主播不在房间!");
				return;
			} else {
				toUserId = managerDetail.getUserid();
				toUserName = managerDetail.getNickname();
			}
		}

		int _num = bundle.getInt("stageNum");
		int _stageId= gift.getStageid();
		if(code == 1012){
			_stageId = giftFast.getStageid();
		}

		//礼物包裹赠送消息
		if(code==101 && gift.getStagetype()==10){
			if(gift.getPackageKind() == 11){
				Utility.showToast(instance, "此包裹不能赠送!");
			}else if(gift.getPackageKind() == 13){
				SocketsServer.getInstance().SendPackageFireMsg(gift.getStageid()/10000);
			}else if(gift.getPackageKind() == 5 || gift.getPackageKind() == 12) {
				return;
			}else{
				JSONObject json = new JSONObject();
				try {
					json.put("userid", Utility.user.getUserid());
					json.put("dstuserid", toUserId);
					json.put("packageid", gift.getStageid()/10000);
					json.put("packagenum", _num);
					json.put("parterid", ParterEnum.getCurrentParter().getKind());
					json.put("roomid", _room.getRoomid());
					json.put("sendflag", 1);
					json.put("srcname", Utility.user.getNickname());
					json.put("dstname", toUserName);

					SocketsServer.getInstance().SendPackageMsg(json.toString(),toUserId);
				} catch (Exception e) {
				}
			}
			return;
		}
		if(!Utility.IS_LOGIN && isNeedLogin()){
			showLoginAlert();
			return ;
		}

		if(_stageId == 0){
			Utility.showToast(instance, "请先选择礼物!");
			return;
		}

		UserInfoEx infoEx = SocketsServer.getInstance().getUserInfoByid(toUserId);
		if(RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag)==1){
			Utility.showToast(instance, "不能对隐身人进行此操作!");
		}else{
			// Stage type 3 needs a VIP level above 0 in partner 55.
			if(gift.getStagetype()==3 && RoomUtils.getVipLevelByFlag(Utility.user.getFlag())<=0 && _room.getParterid()==55){
				Utility.showToast(instance, "VIP才能赠送此类礼物!");
				return;
			}
			
			//房间礼物赠送消息
			if(RoomUtils.isRoomGift(_stageId)){
				SocketsServer.getInstance().SendRoomStageMsg(Utility.user.getUserid(), toUserId, 
						Utility.user.getNickname(), toUserName, _stageId, _num);
			}else{
				SocketsServer.getInstance().SendStageMsg(Utility.user.getUserid(), toUserId, 
						Utility.user.getNickname(), toUserName, _stageId, _num);
			}
			Utility.setGiftFast(_stageId, _num, _room.getParterid());
			if(!isFulllScreen) {
				fastGIftLay.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(Utility.giftMap.get(_stageId).getImageurl(), fastGIftImg, options);
			fastGIftText.setText(String.valueOf(_num));
		}
	}


	/**
	 * Pushes the new address to a live module, then rebuilds video; with a non-zero user
	 * changeVedio also closes the old module.
	 */
	@Override
	public void tsChangeAction(String ip, int port) {
		__ip = ip;
		__port = port;
		if (aVModule != null) {
			Log.e("aVModule changeip", __ip + ":" + __port);
			aVModule.SetBaseInfo(__ip, __port, __roomId, __userId, __buffTimer);
		}
		changeVedio(__userId);
	}

	@Override
	public void noVedioAction() {
		laodingBar.setVisibility(View.GONE);
		playLayout.setBackgroundResource(R.drawable.xiu_no_video_bg);
	}

	/**
	 * Ignored in landscape. Each array entry becomes a marquee line with a 26 dp gift icon once
	 * its image loads, so entries may appear out of order. A gift id not in the map stops the
	 * remaining entries, and parse errors are swallowed.
	 */
	@Override
	public void addHornMessage(String json) {
		if(isFulllScreen){
			return;
		}
		try {
			JSONArray arrays = new JSONArray(json);
			for(int i=0;i<arrays.length();i++){
				JSONObject jsonObj = arrays.getJSONObject(i);
				final PresentStageResInfo info = new PresentStageResInfo(jsonObj);
				if(Utility.giftMap.get(info.m_nStageID)==null){
					return;
				}
				StringBuffer mess = new StringBuffer();

				// A hide flag of 1 replaces the sender's or receiver's name and id with a fixed
				// label.
				if(info.m_btSendUserHideFlag == 1){
					mess.append("神秘人");
				}else{
					mess.append(info.m_strSndUserName);
					mess.append("("+info.m_nUserID+")");
				}
				mess.append(" 送给 ");
				if(info.m_btRecvUserHideFlag == 1){
					mess.append("神秘人");
				}else{
					mess.append(info.m_strRcvUserName);
					mess.append("("+info.m_nDestUserID+")");
				}

				mess.append(info.m_nStageNumb);
				mess.append(" "+Utility.giftMap.get(info.m_nStageID).getUnit());
				mess.append(" "+Utility.giftMap.get(info.m_nStageID).getStagename());

				final String message = mess.toString();
				ImageLoader.getInstance().loadImage(Utility.giftMap.get(info.m_nStageID).getImageurl(), options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						FlipMessage flip = new FlipMessage();
						flip.setMessage(message);
						flip.setGiftBitmap(Utility.zoomBitmap(loadedImage, Utility.dip2px(26),Utility.dip2px(26)));
						marqueeTextSurfaceView.setVisibility(View.VISIBLE);
						marqueeTextSurfaceView.addFlipMessage(flip);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
			}
		} catch (Exception e) {}
	}
	
	
	private void showActionBar(){
		// Fast and star gift buttons return only outside landscape and when they have content.
		if(actionBars.getVisibility()==View.GONE){
			actionBars.setVisibility(View.VISIBLE);
		}
		if(Utility.getGiftFast(_room.getParterid()) !=null && !isFulllScreen){
			fastGIftLay.setVisibility(View.VISIBLE);
		}
		if(starGiftList.size()>0 && !isFulllScreen){
			starGiftLay.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideActionBar(){
		actionBars.setVisibility(View.GONE);
		fastGIftLay.setVisibility(View.GONE);
		starGiftLay.setVisibility(View.GONE);
	}
	
	/**
	 * The old Timer is replaced because a cancelled Timer takes no tasks; the first check runs
	 * after 5 s, then every 5 s.
	 */
	private void doWithNetRate(){
		m_Timer.cancel();
		m_Timer = new Timer();
		m_Timer.schedule(new MyTask(), 5000, 5000);
	}
	
	/**
	 * Runs on the timer thread, so the next server goes to the handler as code 106. The index
	 * wraps first: with three servers and tsIndex 4 it becomes 1.
	 */
	private void changeTsInfo(){
		if(tsIpAndPortList==null || tsIpAndPortList.size()==0 ){
			return;
		}
		if(tsIndex>=tsIpAndPortList.size()){
			tsIndex=tsIndex%tsIpAndPortList.size();
		}
		
		if(tsIndex<tsIpAndPortList.size()){
			TsIpAndPort ipAndPort = tsIpAndPortList.get(tsIndex);
			Message msg=new Message();
			Bundle b=new Bundle();
			b.putInt("code",106);
			b.putString("ip", ipAndPort.getIpaddress());
			b.putInt("port", ipAndPort.getPort());
			msg.setData(b);
			getHandler().sendMessage(msg);
			tsIndex++;
		}
	}
	
	
	/**
	 * On return code 0 fills the name card, star image (level - 1 clamped at 0) and follow heart,
	 * stores the host in the global user, and starts the photo slideshow when the room is not
	 * online.
	 */
	private void doGoHostDetail(String userId){
		Map<String,String> params=new HashMap<String,String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				managerDetail=ApiData.getInstance().doGetUserDetailAction(response);
				if(managerDetail.getReturnCode()==0){
					managerNameView.setText(managerDetail.getNickname());
					managerIdView.setText("ID:"+managerDetail.getUserid());
					hostImg.setImageResource(Constants.STAR_URLS_COLOR[(managerDetail.getStarlevel()-1)>0 ?(managerDetail.getStarlevel()-1 ):0]);
					
					if(_room.getIsonline()!=1){
						showUserAlbum(managerDetail);
					}
					Utility.user.setInHostId(managerDetail.getUserid());
					Utility.user.setIsadd(managerDetail.getIsadd());
					if(managerDetail.getIsadd()==1){
						roomHeartText.setText("已关注");
						roomHeartImg.setSelected(true);
					}else{
						roomHeartText.setText("+关注");
						roomHeartImg.setSelected(false);
					}
				}
			}   
		}, params);
	}
	
	/**
	 * Only a host with profile photos starts the slideshow; the factory makes centre-cropped
	 * full-size image views.
	 */
	private void showUserAlbum(User userDetail){
		imageSwitcher.setVisibility(View.VISIBLE);
		ani1 = AnimationUtils.loadAnimation(instance, R.anim.gg_room_pic_1);
		ani2 = AnimationUtils.loadAnimation(instance, R.anim.gg_room_pic_2);
		ani3 = AnimationUtils.loadAnimation(instance, R.anim.gg_room_pic_3);
		ani4 = AnimationUtils.loadAnimation(instance, R.anim.gg_room_pic_4);
		if(userDetail.getProfileList()!=null && userDetail.getProfileList().size()>0){
			imageSwitcher.setInAnimation(ani1);
			imageSwitcher.setOutAnimation(instance, R.anim.gg_room_pic_hide);
			    
			imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
		        @Override
		        public View makeView() {  
		            ImageView imageView = new ImageView(instance);  
		            imageView.setLayoutParams(new FrameLayout.LayoutParams(
		            		ViewGroup.LayoutParams.MATCH_PARENT,
		            		ViewGroup.LayoutParams.MATCH_PARENT));
		            imageView.setAdjustViewBounds(true);
		            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		            return imageView;  
		        }  
		    });
			startAlbumTimer();
		}
	}
	
	/**
	 * First photo at once, then every 4000 ms; any earlier slideshow is cancelled first.
	 */
	private void startAlbumTimer(){
		if(albumTimer !=null){
			albumTimer.cancel();
		}
		albumTimer=new Timer();
		albumTimer.schedule(new AlbumTask(),0,4000);
	}
	
	private void refreshAttentImg(){
		// Posted to the UI thread; multi-mic rooms show the main slot user with the room id, star
		// badge and slot badge.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserInfoEx mikeInfo = mikeUserInfo.get(__maiIndex);
				if(!isXiuchang){
					managerNameView.setText(mikeInfo.m_nUserInfo.m_strUserName+"("+String.valueOf(_room.getRoomid())+")");
					managerIdView.setText("ID:"+String.valueOf(mikeInfo.m_nUserInfo.m_nUserId));
					int hostLevel=RoomUtils.getParterHostLevel(mikeInfo.m_nUserInfo.m_nUserFlag);
					hostImg.setImageResource(Constants.STAR_URLS_PARTER[(hostLevel-1)>0 ?(hostLevel-1 ):0]);
					hostRichImg.setImageResource(Constants.HOST_MAI_URLS[__maiIndex]);
				}
			}
		});
	}
	
	/**
	 * Turns face codes into img tags; the letter is ignored and the two digits are mapped back
	 * like insetImage: 1-9 minus 1, 20 and up plus 1. "hi:/A05yo" gives "hi<img src='4'/>yo".
	 */
	@Override
	public String getFaceImg(String talk) {
		StringBuffer buffer = new StringBuffer();
		Pattern p = Pattern.compile(":/[A-E]\\d\\d");
		String[] str = p.split(talk);
		Matcher m = p.matcher(talk);
		int i = 0;
		// a text made only of face codes splits into no parts at all
		if (str.length > 0)
			buffer.append(str[i]);
		while (m.find()) {
			i++;
			final String _id = m.group().substring(3);
			int _faceId = Integer.parseInt(_id);
			if(_faceId<=9){
				_faceId-=1;
			}else if(_faceId>=20){
				_faceId+=1;
			}
			buffer.append("<img src='").append(_faceId)
					.append("'/>");
			// A code at the end of the text leaves no part after it, hence the bound check.
			if (i < str.length)
				buffer.append(str[i]);
		}
		return buffer.toString();
	}
	
	/**
	 * A running timer restarts with a 10 s first delay so the current text finishes; a new one
	 * shows at once, then every 10 s.
	 */
	private void startFlipTimer(){
		if(flip_Timer !=null){
			flip_Timer.cancel();
			flip_Timer=new Timer();
			flip_Timer.schedule(new FlipTask(),10000,10000);
		}else{
			flip_Timer=new Timer();
			flip_Timer.schedule(new FlipTask(),0,10000);
		}
	}
	
	@Override
	public void addFlipMessage(String message){
		flipMessList.add(message);
		startFlipTimer();
	}
	
	/**
	 * Loads the room by id. A miss or a different id posts a failure notice; a match swaps the
	 * room, closes video, updates the tabs, clears chat, fetches the host and restarts the socket.
	 */
	private void doInNewRoon(final int newRoomId){
		Map<String , String> params=new HashMap<String , String>();
		params.put("roomId", String.valueOf(newRoomId));
		ApiClient.getInstance().searchRoomList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {  
				Utility.closeProgressDialog();
				List<Room> roomList=ApiData.getInstance().doParseRoomList(response);
				if(roomList==null || roomList.size()<=0 || roomList.get(0).getRoomid()==0){
					String mess="房间转移失败,未找到目标房间!";
					publicWebViewLoadMess("javascript:appendItem('"+mess+"')");
					return;
				}
				Room room=roomList.get(0);
				if(room.getRoomid()==newRoomId){
					imageSwitcher.removeAllViews();
					_room=room;
					_room.setSrvlist(RoomUtils.getIpAndPortList(_room.getAgentsrvlist(),Utility.baseInfo.getIpType(),_room.getPort_ctc(),_room.getPort_cnc()));
					__hasVedio=0;
					if(aVModule !=null){
						closeAvmodule();
					}
					getUserListHandler().inNewRoom(_room.getMngerid(), _room.getRoomflag());
					if(roomTab2Handler != null){
						roomTab2Handler.refresh(_room.getRoomid(), _room.getMngerid());
					}
					SocketsServer.getInstance().safeStop();
					//清空评论
					String p_mess="javascript:clear()";
					privateWebViewLoadMess(p_mess);
					publicWebViewLoadMess(p_mess);
					doGoHostDetail(String.valueOf(_room.getMngerid()));
					doSocketStart();
				}else{
					String mess="房间转移失败,未找到目标房间!";
					publicWebViewLoadMess("javascript:appendItem('"+mess+"')");
				}
			}
		}, params);
	}
	
	@Override
	public void doRoomInAction(Room room){
		
	}
	
	/**
	 * Follows when isadd is 0, else unfollows; success updates the heart and state, shows a toast
	 * and broadcasts an attention-change intent.
	 */
	private void doAttentAction(String userIdStr){
        if(managerDetail.getIsadd()==0){
    		Map<String, String> params=new HashMap<String,String>();
    		params.put("userId", String.valueOf(Utility.user.getUserid()));
    		params.put("followId", userIdStr);
    		params.put("usersign", Utility.user.getSign());
    		ApiClient.getInstance().doAddAttentionAction(new ApiHandler() {
    			@Override
    			public void onSuccess(String response) {
    				ReturnMessage msg=ApiData.getInstance().doGetReturnMessage(response);
    				if(msg.getReturnCode()==0){
    					managerDetail.setIsadd(1);
    					roomHeartText.setText("已关注");
    					roomHeartImg.setSelected(true);
    					Utility.showToast(instance, "新增关注成功!");
    					Intent intent=new Intent("com.telvivex.attchange");
    					instance.sendBroadcast(intent);
    				}
    			}
    		}, params);
        }else{
    		Map<String, String> params=new HashMap<String,String>();
    		params.put("userId", String.valueOf(Utility.user.getUserid()));
    		params.put("followId", userIdStr);
    		params.put("usersign", Utility.user.getSign());
    		ApiClient.getInstance().doDelAttentionAction(new ApiHandler() {
    			@Override
    			public void onSuccess(String response) {
    				ReturnMessage msg=ApiData.getInstance().doGetReturnMessage(response);
    				if(msg.getReturnCode()==0){
    					managerDetail.setIsadd(0);
    					roomHeartText.setText("+关注");
    					roomHeartImg.setSelected(false);
    					Utility.showToast(instance, "取消关注成功!");
    					Intent intent=new Intent("com.telvivex.attchange");
    					instance.sendBroadcast(intent);
    				}
    			}
    		}, params);
        }
	}
	
	
	private void showFlipMessage(){
		int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        flyText.measure(w, h);
        // Width is at least the screen width. Duration uses integer steps: screen 1080 and text
        // 3000 give (4080 / 1080) / 2 * 10000 = 10000 ms; text 5000 gives 20000 ms.
        int totalWidth=flyText.getMeasuredWidth();
        totalWidth=Math.max(totalWidth, Utility.screenWidth);
        
        int _time=(Utility.screenWidth + totalWidth) / Utility.screenWidth / 2 * 10000;
        Animation anim = new TranslateAnimation(
                Utility.screenWidth,
                -totalWidth, 0.0f, 0.0f);
        anim.setDuration(_time);
        flyView.setVisibility(View.VISIBLE);
        flyText.startAnimation(anim);
        
        anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				flyView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	public void flipMessageHandler() {
		// Shows and removes the queue head; an empty queue hides the strip and nulls the timer so
		// the next message starts at once.
		if(flipMessList!=null && flipMessList.size()>0){
			flyText.setText(Html.fromHtml(flipMessList.get(0).toString(), imgGetter, null));
			showFlipMessage();
			flipMessList.remove(0);
		}else{
			flyView.setVisibility(View.INVISIBLE);
			if(flip_Timer !=null){
				flip_Timer.cancel();
				flip_Timer=null;
			}
		}
    }
	
	
	@Override
	public void setHostImageView(String url){
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// A bitmap that is null or recycled is not shown.
				if(imageSwitcher !=null && loadedImage !=null && !loadedImage.isRecycled()){
					imageSwitcher.setImageDrawable(new BitmapDrawable(instance.getResources(), loadedImage));
				}
			}
		});
	}
	
	/**
	 * Saves the room in the local history table on a worker thread.
	 */
	private void recordRoomHistory(){
		new Thread() {
	     	@Override
	     	public void run() {
	     		RoomTableManager roomDb=RoomTableManager.getInstance(instance.getApplicationContext());
	     		roomDb.insert(_room);
	     	};
	    }.start();
	}
	
	/**
	 * The panel is created on first use and only shown later; coverView sits behind it to catch
	 * taps.
	 */
	@Override
	public void popAttOnlineFragment() {
		coverView.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();;
		transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_top, R.anim.xiu_gift_slide_out_to_top);
		if(attOnlineFragment==null){
			attOnlineFragment=new AttOnlineFragment();
			transaction.add(R.id.att_online_frame, attOnlineFragment);
		}else{
			transaction.show(attOnlineFragment);
		}
		transaction.commit();
    }

	@Override
	public void closeAttOnlineFragment() {
		coverView.setVisibility(View.GONE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();;
		transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_top, R.anim.xiu_gift_slide_out_to_top);
		if(attOnlineFragment!=null){
			transaction.hide(attOnlineFragment);
		}
		transaction.commit();
	}

	@Override
	public void refreshUserChangeList() {
		if(userListHandler !=null){
			userListHandler.refreshUserChangeList();
		}
	}

    @Override
    public void refreshUserList() {
        // The list refreshes only while its tab is shown, but the tab count always updates: users
        // plus guests.
        if (mPager.getCurrentItem() == 2) {
            userListHandler.refresh(youkeCount);
        }
        int _cur_count = SocketsServer.getInstance().getUserInfoNoSort().size() + youkeCount;
        mAdapter.setNum(_cur_count);
        mIndicator.notifyDataSetChanged();
    }

    /**
     * Flags pass straight to showSoftInput: 0 or SHOW_IMPLICIT.
     */
    private void showSoftKeybord(int flags) {
        speakText.requestFocus();
        manager.showSoftInput(speakText, flags);
    }

    private void setSpeakHints() {
        if (!Utility.IS_LOGIN) {
            speakText.setHint("登录后可以发言");
        } else {
            if (chartKind == 2) {
                speakText.setHint("每次飞屏花费20000点券");
            } else if (chartKind == 3) {
                speakText.setHint("每次喇叭花费2000点券");
            } else {
                speakText.setHint("点击和主播聊天");
            }
        }
    }

    /**
     * Landscape also hides the input bar and gift strip and restores fullscreen.
     */
    private void hideSoftKeybord() {
        speakText.requestFocus();
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        if (isFulllScreen) {
            actionBars.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 11) {
                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            horGiftLay.setVisibility(View.GONE);
        }
    }

    /**
     * Back to the idle row: input cleared, gift button shown and mic button restored to speech.
     */
    private void refreshTextEditView() {
        sendMessBtn.setVisibility(View.GONE);
        giftLay.setVisibility(View.VISIBLE);
        speakText.setText("");
        mikeBtn.setImageResource(R.drawable.xiu2_room_sound_btn);
        iflyShow = true;
    }

    /**
     * Mutes the main stream before listening; cancel, dismiss and errors restore it to the user's
     * choice. The two literals compared differ, so the sample rate is always 16000.
     */
    public void showIatDialog() {
        try {
            if (aVModule != null) {
                aVModule.SetAudioStatus(__userId, 0);
            }
            if (iatDialog == null)
                iatDialog = new RecognizerDialog(this);
            iatDialog.setParameter("cloud_grammar", null);//设置云端识别使用的语法id
            iatDialog.setParameter("domain", "iat");
            if ("rate16k".equals("rate8k")) {
                iatDialog.setParameter("sample_rate", "8000");
            } else {
                iatDialog.setParameter("sample_rate", "16000");
            }
            iatDialog.setListener(recognizerDialogListener);
            iatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {//取消
                    iflyDiaShow = false;
                    if (aVModule != null) {
                        if (isStop_audio == 1) {
                            aVModule.SetAudioStatus(__userId, 0);
                        } else {
                            aVModule.SetAudioStatus(__userId, 1);
                        }
                    }
                }
            });
            iatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {//消失
                    iflyDiaShow = false;
                    if (aVModule != null) {
                        if (isStop_audio == 1) {
                            aVModule.SetAudioStatus(__userId, 0);
                        } else {
                            aVModule.SetAudioStatus(__userId, 1);
                        }
                    }
                }
            });
            iatDialog.show();
            Utility.showToast(instance, "请开始说话!");
        } catch (Exception e1) {
            Log.e("showIatDialog", "语音模块启动失败!");
            if (aVModule != null) {
                if (isStop_audio == 1) {
                    aVModule.SetAudioStatus(__userId, 0);
                } else {
                    aVModule.SetAudioStatus(__userId, 1);
                }
            }
        }
    }

    /**
     * Turns off audio and video of every slot without touching the user's saved choices.
     */
    public void stopVedio() {
        if (aVModule != null) {
            aVModule.SetAudioStatus(__all_mike_user[0], 0);
            aVModule.SetAudioStatus(__all_mike_user[1], 0);
            aVModule.SetAudioStatus(__all_mike_user[2], 0);

            aVModule.SetVideoStatus(__all_mike_user[0], 0);
            aVModule.SetVideoStatus(__all_mike_user[1], 0);
            aVModule.SetVideoStatus(__all_mike_user[2], 0);
        }
    }

    /**
     * Reapplies the user's audio and video choices to all three slots.
     */
    public void restartVedio() {
        if (aVModule != null) {
            if (isStop_audio == 1) {
                aVModule.SetAudioStatus(__all_mike_user[0], 0);
                aVModule.SetAudioStatus(__all_mike_user[1], 0);
                aVModule.SetAudioStatus(__all_mike_user[2], 0);
            } else {
                aVModule.SetAudioStatus(__all_mike_user[0], 1);
                aVModule.SetAudioStatus(__all_mike_user[1], 1);
                aVModule.SetAudioStatus(__all_mike_user[2], 1);
            }

            if (isStop_video == 1) {
                aVModule.SetVideoStatus(__all_mike_user[0], 0);
                aVModule.SetVideoStatus(__all_mike_user[1], 0);
                aVModule.SetVideoStatus(__all_mike_user[2], 0);
            } else {
                aVModule.SetVideoStatus(__all_mike_user[0], 1);
                aVModule.SetVideoStatus(__all_mike_user[1], 1);
                aVModule.SetVideoStatus(__all_mike_user[2], 1);
            }
        }
    }

    /**
     * Refreshes the open box panel after count changes.
     */
    @Override
    public void refreshBoxTotalCnt(int num) {
        _boxCnt = num;
        if (roomBoxFragment != null) {
            roomBoxFragment.reFresh(false);
        }
    }

    @Override
    public void refreshBoxUserCnt(int num) {
        _boxUserCnt = num;
        if (roomMoreTabHandler != null) {
            roomMoreTabHandler.refreshUserBoxCnt(_boxUserCnt);
        }
        if (roomBoxFragment != null) {
            roomBoxFragment.reFresh(false);
        }
    }

    public void setRoomMoreTabHandler(RoomMoreTabHandler roomMoreTabHandler) {
        this.roomMoreTabHandler = roomMoreTabHandler;
    }

    public void setRoomTab2Handler(RoomTab2Handler roomTab2Handler) {
        this.roomTab2Handler = roomTab2Handler;
    }

    @Override
    public void showBoxGiftMess(BaoxiangInfoObj boxInfo) {
        if (roomBoxFragment != null) {
            roomBoxFragment.showPriceMess(boxInfo);
        }
    }

    /**
     * The pay button closes the popup and calls the pay hook.
     */
    private void initMoneyPop() {
        LayoutInflater inflater = LayoutInflater.from(instance.getApplicationContext());
        webPopMoneyView = (RelativeLayout) inflater.inflate(R.layout.xiu_pop_room_money, null);
        Button payBtn = (Button) webPopMoneyView.findViewById(R.id.pay_btn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webPopMoneyWindow.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gotoPayActivity();
                    }
                });
            }
        });
    }

    @Override
    public void showMoneyNotEnoughView() {
        // A new popup is made on each call around the shared view.
        webPopMoneyWindow = new PopupWindow(webPopMoneyView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        webPopMoneyWindow.setBackgroundDrawable(new BitmapDrawable());
        webPopMoneyWindow.setOutsideTouchable(true);
        webPopMoneyWindow.setFocusable(true);
        webPopMoneyWindow.setAnimationStyle(R.style.AnimationFade);
        webPopMoneyWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void doRoomInRandomAction() {
        List<Room> rooms = ApiData.getInstance().doParseRoomList(HomeDataKeeper.getHomeData(instance));
        if (rooms.size() > 0) {
            // Random pick: a value from 0 to 999 modulo the room count, so 523 with 7 rooms gives
            // 5; doRoomInAction does nothing here.
            int pos = (int) (Math.random() * 1000) % rooms.size();
            Room room = rooms.get(pos);
            doRoomInAction(room);
        }
    }

    @Override
    public void setRoomStarGiftList(String giftStr) {
        // Parses a comma list of gift ids, keeping only ids in giftMap: "101,205" with only 101
        // known gives one gift. An empty or null list hides the button.
        if (giftStr != null && !giftStr.equals("")) {
            String[] giftIds = giftStr.split(",");
            starGiftList = new ArrayList<Gift>();
            for (int i = 0; i < giftIds.length; i++) {
                Gift gift = Utility.giftMap.get(NumUtils.stringToInt(giftIds[i]));
                if (gift != null) {
                    starGiftList.add(gift);
                }
            }
            if (starGiftList.size() > 0) {
                if(!isFulllScreen) {
                    starGiftLay.setVisibility(View.VISIBLE);
                }
                if (giftStarFragment != null) {
                    giftStarFragment.setGiftList(starGiftList);
                    giftStarFragment.refreshGift();
                }
            } else {
                starGiftLay.setVisibility(View.GONE);
            }
        } else {
            starGiftLay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopSurfaceAni() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                marqueeTextSurfaceView.setVisibility(View.GONE);
            }
        });
    }

    private class AlbumTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread: cycles the four in-animations and posts the next photo URL
            // as code 114. Three photos give 0, 1, 2, 0.
            if ((albumCount % 4) == 0) {
                imageSwitcher.setInAnimation(ani1);
            } else if ((albumCount % 4) == 1) {
                imageSwitcher.setInAnimation(ani2);
            } else if ((albumCount % 4) == 2) {
                imageSwitcher.setInAnimation(ani3);
            } else {
                imageSwitcher.setInAnimation(ani4);
            }
            int pos = albumCount % managerDetail.getProfileList().size();
            albumCount++;
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("code", 114);
            b.putString("message", managerDetail.getProfileList().get(pos));
            msg.setData(b);
            getHandler().sendMessage(msg);
        }
    }

    private class FlipTask extends TimerTask {
        @Override
        public void run() {
            // Posts code 119 every tick.
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putInt("code", 119);
            msg.setData(b);
            getHandler().sendMessage(msg);
        }
    }

    @Override
    public void hornWebViewLoadMess(String mess) {
        // Counts unread horn messages, capped at 99, even when no handler is set.
        hornNum++;
        if (hornNum > 99) {
            hornNum = 99;
        }
        hornTips.setText(String.valueOf(hornNum));
        if (hornChatHandler != null) {
            hornChatHandler.addMessage(mess);
        }
    }

    public void setHornChatHandler(PublicChatHandler hornChatHandler) {
        this.hornChatHandler = hornChatHandler;
    }

    /**
     * Reuses the horn icon's click to switch into horn mode.
     */
    public void popChatHornVeiw() {
        hideGiftFragment();
        hornImg.performClick();
        showSoftKeybord(0);
    }

    public void popChatFlipVeiw() {
        hideGiftFragment();
        showSoftKeybord(0);
        refreshChartKindView(2);
    }

    @Override
    public void refreshUserPackageNum() {
        Intent intent2 = new Intent("com.telvivex.user.PACKAGECHANGE");
        instance.sendBroadcast(intent2);
    }

    @Override
    public void mDanmakuViewLoadMess(String comment, Boolean isSelf) {
        // Comments show only in landscape, start 1000 ms ahead of the view clock and are green for
        // own text. Text size is 28 * (density - 0.6): density 3.0 gives 67.2. Errors are
        // swallowed.
        if ((mDanmakuView != null)&&isFulllScreen) {
            try {
                BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
                if (danmaku != null) {
                    danmaku.text = comment;
                    danmaku.padding = 5;
                    danmaku.priority = 1;
                    danmaku.isLive = true;
                    danmaku.index = danMuIndex++;
                    danmaku.time = mDanmakuView.getCurrentTime() + 1000;
                    danmaku.textSize = 28.0f * (mParser.getDisplayer().getDensity() - 0.6f);
                    if (isSelf) {
                        danmaku.textColor = Color.GREEN;
                    }else{
                        danmaku.textColor = Color.WHITE;
                    }
                    danmaku.textShadowColor = 1644825;
                    mDanmakuView.addDanmaku(danmaku);
                }
            } catch (Exception e) {
            }
        }
    }

    private class MyTask extends TimerTask {

        @Override
        public void run() {

            timerCount = timerCount + 1;
            int rate = aVModule.GetNetRate();
            // The low byte of the rate is the download reading: 0x120C gives 12. Readings 12, 15,
            // 11 all exceed 10 and switch servers.
            int down_rate = rate & 0x000000ff;
            // keep the last three readings; switch stream info only when all three exceed 10
            rateMiss[timerCount % 3] = down_rate;
            if (rateMiss[0] > 10 && rateMiss[1] > 10 && rateMiss[2] > 10) {
                changeTsInfo();
            }

        }

    }
}
