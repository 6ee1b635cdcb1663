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

public class RoomBaseActivity extends FragmentActivity implements MoreTabClick, BoxInterface, EggInterface,
        GiftInterface, SocketInterface, UserListInterface, AttOnlineInterface, FaceInterface, SnsShareInterface,
        StopInterface {

    private TelephonyManager tm;
    /**
     * __userId is static, so every instance of this activity shares it. onPause and onResume use
     * it for the local audio and video status.
     */
    private static int __userId;
    private Gift giftFast = new Gift();
    private ImageView roomHeartImg;
    private TextView roomHeartText;
    private ScaleAnimation heartAni;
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
    private ImageView flipTips;

    private RelativeLayout mView;
    private TextView numSpinner;
    private RelativeLayout playLayout;
    private int _roomId;
    private FrameLayout palyMedia2;
    private FrameLayout palyMedia3;
    // 表情页
    private RoomFaceFragment2 roomFaceFragment;
    private int fragmentIndex;
    // 点我加关注
    private LinearLayout attentLayout;
    //房间adapter
    private RoomTabAdapter mAdapter;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    protected RoomBaseActivity instance;
    protected Room _room;
    private Boolean _hasHostInRoom = false;
    private LinearLayout mediaControlLay;
    private User managerDetail;
    private RoomEggFragment2 roomEggFragment;
    private LinearLayout chatModeLay;		// 公聊，私聊切换
    private TextView voiceText;
    private ImageView hornImg;
    private LinearLayout actionBars;
    private RecognizerDialog iatDialog;

    private ImageButton vedioBtn;

    private LinearLayout webPopActionView;
    private Animation ani1;
    private Animation ani2;
    private Animation ani3;
    private Animation ani4;

    // 直播视频缓冲缺包处理
    private static int timerCount = 0;
    private static int[] rateMiss = new int[3];
    private View coverView;
    private List<Gift> horGiftList;
    private ImageView hostImg;
    private ImageView faceImg;
    private ImageSwitcher imageSwitcher;
    private List<FrameLayout> viewList;
    private ImageButton mikeBtn;
    private View selGiftView;
    private View selHorGiftView;

    /**
     * tsIndex selects an entry of tsIpAndPortList. It must stay below that list's size.
     */
    private static int tsIndex = 0;
    private static List<TsIpAndPort> tsIpAndPortList = new ArrayList<TsIpAndPort>();

    private Button sendMessBtn;
    private ImageButton giftLay;
    private Boolean isXiuchang = true;

    private int __hasVedio = 0; // 是否启动视频

    private VedioAdapter vedioAdapter;
    private ViewPager vedioPager;
    private FrameLayout palyMedia;

    private PublicChatHandler privateChatHandler;
    private PublicChatHandler hornChatHandler;
    private TextView flyText;

    private Boolean __canInsertOutput = true;

    private ProgressBar laodingBar;

    private RoomGiftStarFragment giftStarFragment;
    private RelativeLayout nameCardLay;
    private LinearLayout backBtn;

    private TextView chartPersonView;
    private RelativeLayout chartTitleLay;
    private RelativeLayout chartKindLay;
    private TextView managerNameView;
    private TextView managerIdView;
    private RelativeLayout chartPersonLay;

    private PublicChatHandler publicChatHandler;
    private RoomMoreTabHandler roomMoreTabHandler;
    private RoomUserListHandler userListHandler;
    private RoomAVSetting roomAVSetting;

    private PopupWindow moreFacePop;
    private RelativeLayout moreFacePopView;

    private Boolean isClickFace = false;

    // 自定义弹出窗口
    private PopupWindow popSettingsWindow;
    private QuickAction talkToUser;

    private RoomTab1Fragment roomHornFragment;
    private int webViewPopUserId = 0;

    private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();
    private int chartToUserid = 0;
    private int giftToUserid = 0;
    private int chartKind = 0;
    private Boolean isGiftFirstAppear = true;

    private Timer flip_Timer;
    private List<String> flipMessList = new ArrayList<String>();
    private RelativeLayout fastGIftLay;
    private RelativeLayout starGiftLay;
    private ImageView giftAniImg;
    //快速礼物相关
    private ImageView fastGIftImg;
    private TextView fastGIftText;

    private Timer m_Timer = new Timer();//定时器

    private Gift gift = new Gift();

    private RoomBoxFragment2 roomBoxFragment;
    private int _boxCnt = 0;
    private int _boxUserCnt = 0;

    private int danMuIndex;

    private TextView hornTips;
    private int hornNum = 0;
    private EditText speakText;
    private InputMethodManager manager;
    private Boolean __hasKeyBord = false;
    private int keybordHeight = 100;
    private int screenHeight = 0;
    private int keybordHorHeight = 100;

    private RelativeLayout feipinLay;
    private RelativeLayout caitiaoLay;

    private int __netKind = 0;

    private String __ip;
    private int __port;
    private int __roomId;

    private int __buffTimer = 1000;

    /**
     * Video aspect ratio as width to height, 4 by 3.
     */
    private int __width = 4;
    private int __height = 3;

    /**
     * Images are kept on disk only, not in memory, and decoded as RGB_565 to halve bitmap memory.
     * Resource id 0 means no placeholder for an empty or failed URI.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(0).showImageOnFail(0)
            .cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private ImageView hostRichImg;

    private AttOnlineFragment attOnlineFragment;
    private LinearLayout settingsView;

    private Boolean iflyShow = true;//是否打开讯飞
    private Boolean iflyDiaShow = false;
    private QuickAction numAction;

    private PopupWindow popWebWindow;
    private Boolean isFulllScreen = false;
    private int albumCount = 0;
    private Timer albumTimer;

    private PagerGiftFragBase pagerGiftFragment;
    private int flyWidth;
    private HorizontalScrollView flyView;
    private PopupWindow webPopMoneyWindow;
    private RelativeLayout webPopMoneyView;
    private Boolean isShowMediaController = false;

    private int horGiftNum = 1;

    private static AVModule aVModule;

    private int __maiIndex = 0;
    /**
     * Holds one user id per mike slot, indexes 0 to 2. The mute toggle and the speech callbacks
     * apply audio status to all three.
     */
    private int[] __all_mike_user = new int[3];
    //队列显示礼物用
    private List<Gift> starGiftList = new ArrayList<Gift>();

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
            // Without an AV module the tap only dismisses the popup. The mute state and the labels
            // stay unchanged.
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
     * Only video is paused here. Audio keeps its status until onResume applies isStop_audio and
     * isStop_video again.
     */
    @Override
    public void onPause() {
        if (aVModule != null)
            aVModule.SetVideoStatus(__userId, 0);
        super.onPause();
    }

    /**
     * Back closes the topmost layer first: the online-follow panel, then a non-zero fragment tab,
     * then full screen (by switching to portrait). The activity finishes only when none of these
     * is open.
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

    @Override
    public void onDestroy() {
        // 去掉电话监听
        tm.listen(phonelistener, PhoneStateListener.LISTEN_NONE);

        // Pending messages are removed before the room is shut down, so no queued callback touches
        // views or the AV module after teardown.
        getHandler().removeCallbacksAndMessages(null);
        ImageLoader.getInstance().resume();
        Utility.closeProgressDialog();

        // Once output is blocked, later callbacks are not written into a room that is closing.
        // This is set before the AV module and socket are stopped.
        __canInsertOutput = false;
        closeAvmodule();
        // Clearing the login flag here keeps a later onResume from rebuilding a room for an
        // activity that is gone.
        Utility.IS_LOGIN_IN_ROOM = false;
        if (SocketsServer.getInstance() != null)
            SocketsServer.getInstance().safeStop();

        if (flip_Timer != null)
            flip_Timer.cancel();
        if (albumTimer != null)
            albumTimer.cancel();

        if (m_Timer != null)
            m_Timer.cancel();

        // The shared active state is reset so onNewIntent in a new instance does not treat room 0
        // or a stale room as already open.
        Utility._active = false;
        Utility._activeRoomid = 0;

        super.onDestroy();

        // The danmaku view is released after super.onDestroy() and then set to null, so a second
        // pass cannot release it twice.
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
            Utility.IS_LOGIN_IN_ROOM = false;

            if (aVModule != null)
                closeAvmodule();

            SocketsServer.getInstance().safeStop();

            // Both chat web views get the same clear() script so messages from the previous
            // session are not shown above the new ones.
            String p_mess = "javascript:clear()";
            privateWebViewLoadMess(p_mess);
            publicWebViewLoadMess(p_mess);

            doSocketStart();
            // Balances are reloaded together with the session so the gift pager does not show an
            // amount from before the reload.
            pagerGiftFragment.refreshMoney();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        _roomId = intent.getExtras().getInt("roomId");

        //房间号变化,如果相同则不做操作
        if (Utility._activeRoomid != _roomId) {
            if (aVModule != null)
                closeAvmodule();
            if (SocketsServer.getInstance() != null) {
                SocketsServer.getInstance().safeStop();
            }

            if (albumTimer != null)
                albumTimer.cancel();

            // A room id of 0 closes this activity instead of opening a room. The progress dialog
            // is closed first so it does not outlive the activity.
            if (_roomId == 0) {
                Utility.closeProgressDialog();
                instance.finish();
            } else {
                // The active room id is recorded before the room is entered, so a repeated intent
                // for the same room is ignored by the check above.
                Utility._activeRoomid = _roomId;
                Utility.showProgressDialog(instance, "请稍候", "正在获取房间信息...");

                doInNewRoon(_roomId);
                // In full screen, setting the flag to true lets hideOrShowPlayControl() act as if
                // the controls were showing, so the toggle ends in a known state for the new room.
                if (isFulllScreen) {
                    isShowMediaController = true;
                    hideOrShowPlayControl();
                }
            }
        }
    }
}
