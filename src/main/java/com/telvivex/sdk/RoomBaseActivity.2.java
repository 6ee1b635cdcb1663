package com.telvivex.sdk;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.telvivex.sdk.adapter.HomeShareGiftAdapter;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.quickaction.ActionItem;
import com.telvivex.sdk.quickaction.QuickAction;
import com.telvivex.sdk.room.BoxInterface;
import com.telvivex.sdk.room.EggInterface;
import com.telvivex.sdk.room.FaceInterface;
import com.telvivex.sdk.room.GiftInterface;
import com.telvivex.sdk.room.MoreTabClick;
import com.telvivex.sdk.room.SocketInterface;
import com.telvivex.sdk.room.StopInterface;
import com.telvivex.sdk.room.UserListInterface;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MarqueeTextSurfaceView;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.meetme.android.horizontallistview.HorizontalListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 直播基础Activity
 */
public class RoomBaseActivity extends FragmentActivity
        implements MoreTabClick
        , BoxInterface
        , EggInterface
        , GiftInterface
        , SocketInterface
        , UserListInterface, AttOnlineInterface, FaceInterface
        , SnsShareInterface
        , StopInterface  {
    protected Room _room;
    private int keybordHorHeight=100;
    private FrameLayout palyMedia ;
    private RelativeLayout playLayout;
    private RelativeLayout horGiftLay;
    private EditText speakText;
    private Button sendMessBtn;
    private LinearLayout actionBars;
    private LinearLayout chatModeLay;
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    private List<Gift> starGiftList =new ArrayList<Gift>();
    private LinearLayout horLeftLay ,horRightLay;
    private ImageButton horLeftBtn1,horLeftBtn2,horLeftBtn3;
    private ImageButton horRightBtn1,horRightBtn2,horRightBtn3;
    private View selHorGiftView;//保存当前横屏礼物的选中view
    private List<Gift> horGiftList;
    private TextView numSpinner;
    private Gift gift = new Gift();
    private Boolean isFulllScreen = false;

    private QuickAction numAction;
    private  int horGiftNum=1;
    private RelativeLayout fastGIftLay;
    private RelativeLayout starGiftLay;
    private MarqueeTextSurfaceView marqueeTextSurfaceView;
    private RelativeLayout mView;
    private InputMethodManager manager;
    protected RoomBaseActivity instance =null;

    private RecognizerDialog iatDialog;  // 语音听写Dialog
    private TelephonyManager tm;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is flipped on every configuration change instead of being read from newConfig,
        // so it stays correct only while each change is a portrait/landscape switch. A change such
        // as keyboard or locale would invert the layout.
        isFulllScreen=!isFulllScreen;
        if (isFulllScreen) {
            if(Build.VERSION.SDK_INT >= 11){
                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            mView.setBackgroundColor(getResources().getColor(R.color.black));
            // In landscape the old portrait width becomes the available height. Width is set to
            // 4/3 of it for a 4:3 picture; for example, screenWidth 1080 gives height 1080 and
            // width 1440.
            playLayout.getLayoutParams().height=Utility.screenWidth;//铺满屏幕
            palyMedia.getLayoutParams().width=Utility.screenWidth*4/3;//铺满屏幕

            playLayout.requestLayout();
            mDanmakuView.show();
            marqueeTextSurfaceView.setVisibility(View.GONE);
            actionBars.setVisibility(View.GONE);

            fastGIftLay.setVisibility(View.GONE);
            starGiftLay.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionBars.getLayoutParams();
            // Lifts the landscape action bar by keybordHorHeight (100) so the input row sits above
            // the bottom edge.
            lp.setMargins(0, 0, 0, keybordHorHeight);
            actionBars.setLayoutParams(lp);

        } else {
            if(Build.VERSION.SDK_INT >= 11){
                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            mView.setBackgroundColor(getResources().getColor(R.color.touming));
            mView.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
            // Portrait keeps the same 4:3 ratio across the screen width; for example, 1080 wide
            // gives 810 high.
            playLayout.getLayoutParams().height=Utility.screenWidth*3/4;
            palyMedia.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
            mDanmakuView.hide();
            actionBars.setVisibility(View.VISIBLE);
            horGiftLay.setVisibility(View.GONE);

            // Restore the fast-gift and star-gift bars only when there is content for them,
            // because landscape hid them unconditionally.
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
        hideOrShowPlayControl();
        // hideOrShowPlayControl is called twice in a row on every orientation change; keep the
        // pair together when editing.
        hideOrShowPlayControl();

    }
    private int __netKind=0;
    private int __buffTimer=1000;
    private Timer albumTimer;
    private  Boolean  isXiuchang=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xiu2_activity_room);
        Utility._active = true;// 应用程序在运行
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance=this;
        // The launching intent must carry a Room under the "room" extra; everything below reads
        // _room.
        _room = (Room) getIntent().getExtras().get("room");
        // The server list is built from the agent list, the user's IP type and the two room ports
        // before the socket starts in doSocketStart.
        _room.setSrvlist(RoomUtils.getIpAndPortList(_room.getAgentsrvlist(),Utility.baseInfo.getIpType(),_room.getPort_ctc(),_room.getPort_cnc()));
        Utility._activeRoomid=_room.getRoomid();
        __netKind = Utility.getNetWorkKind(instance);//获取网络类型
        // Network kind 1 gets a 1000 ms buffer time; every other kind gets 1800 ms.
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
        // Only room flags 6 and 11 count as xiuchang rooms, and only those load the host's details
        // by manager id.
        if( _room.getRoomflag()==6 || _room.getRoomflag()==11){
            isXiuchang=true;
            doGoHostDetail(String.valueOf(_room.getMngerid()));
        }else{
            isXiuchang=false;
        }
        initView();
        initHorView();
        
        // The dialog is shown before the socket starts, so the room-info response path is expected
        // to dismiss it.
        Utility.showProgressDialog(instance, "请稍候", "正在获取房间信息...");
        
        doSocketStart();
        recordRoomHistory();


        // 初始化识别对象
        try {
            // Speech login failures are caught so that a recognizer problem does not stop the room
            // from opening; iatDialog then stays null.
            String appidforspeech="appid=YOUR_APP_ID";
            SpeechUser.getUser().login(instance, null, null, appidforspeech, listener);
            iatDialog = new RecognizerDialog(this);
        }catch (Exception e){
            Log.e("RecognizerDialog start error:",e.getMessage());
        }


        //设置电话监听
        tm = (TelephonyManager) instance
                .getSystemService(instance.TELEPHONY_SERVICE);
        // The call-state listener lets the room react to incoming or active phone calls.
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
        // The album timer is cancelled before switching rooms so it does not keep firing for the
        // room being left.
        if(albumTimer!=null){albumTimer.cancel();}
        doInNewRoon(roomId);

    }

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
                // Forcing portrait triggers onConfigurationChanged, which flips isFulllScreen
                // back.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        horRightBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The danmaku toggle relies on isShown, so the icon always reflects the state just
                // switched to.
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
                    // The keyboard is requested 100 ms later so that the action bar and its input
                    // field are visible and laid out first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSoftKeybord(0);
                        }
                    },100);


                }else {
                    actionBars.setVisibility(View.GONE);
                    if(Build.VERSION.SDK_INT >= 11){
                        // Hiding the bar returns to the full-screen flag used by landscape.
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
        // This changes the library's shared DEFAULT config: style 2 with value 3.0f, no merging of
        // duplicates, and at most 80 items on screen.
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3.0f).setDuplicateMergingEnabled(false).setMaximumVisibleSizeInScreen(80);
        if (mDanmakuView != null) {
            // The parser yields an empty set, so danmaku only appear when they are added live
            // during the session.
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
                    // Drawing starts only once the view reports it is prepared; calling start
                    // earlier would come before prepare has finished.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.prepare(mParser);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
            // The danmaku layer stays hidden until onConfigurationChanged enters landscape.
            mDanmakuView.hide();
        }

       //底部礼物横向框加载////////////////////
        horGiftList=Gift55TableManager.getInstance().getGiftListByType(4);
        horGiftLay=(RelativeLayout)findViewById(R.id.share_gift_send_lay);
        HorizontalListView horListView = (HorizontalListView)findViewById(R.id.hor_gift_listview);
        HomeShareGiftAdapter adapter=new HomeShareGiftAdapter(instance);
        adapter.setGiftList(horGiftList);
        horListView.setAdapter(adapter);
        horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one strip item is marked selected at a time. The previous view's highlight
                // is cleared before the new one is set.
                if(selHorGiftView!=null) {
                    selHorGiftView.setSelected(false);
                    selHorGiftView.findViewById(R.id.gift_selected).setVisibility(View.GONE);
                }
                view.setSelected(true);
                view.findViewById(R.id.gift_selected).setVisibility(View.VISIBLE);
                selHorGiftView=view;
                // Until an item is tapped, gift is the empty Gift created at field initialisation.
                gift= horGiftList.get(position);
            }
        });
        horListView.setAdapter(adapter);
        numAction=new QuickAction(instance,1);
        // Action ids and positions follow the GIFT_DES index. GIFT_NUMS is read with the same
        // position, so the two arrays must stay the same length and order.
        for(int i=0;i<Constants.GIFT_DES.length;i++){
            numAction.addActionItem(new ActionItem(i,Constants.GIFT_DES[i],null));
        }
        numSpinner=(TextView)findViewById(R.id.hor_gift_num_text);
        numSpinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                numAction.show(v);
                // The animation style is set after show on every click.
                numAction.setAnimStyle(4);
            }
        });
        numAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                 // horGiftNum starts at 1 and changes only when a quantity is picked.
                 horGiftNum=Constants.GIFT_NUMS[pos];
                 numSpinner.setText(source.getActionItem(pos).getTitle());
            }
        });
        Button horSendBtn=(Button)findViewById(R.id.hor_gift_send);
        horSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send goes through the activity handler as code 101. It always targets the
                // room manager, with the chosen count as stageNum.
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


}
