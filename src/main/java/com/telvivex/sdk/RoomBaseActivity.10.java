package com.telvivex.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.telvivex.sdk.adapter.RoomTabAdapter;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.handler.PublicChatHandler;
import com.telvivex.sdk.handler.RoomMoreTabHandler;
import com.telvivex.sdk.handler.RoomUserListHandler;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.room.BoxInterface;
import com.telvivex.sdk.room.EggInterface;
import com.telvivex.sdk.room.FaceInterface;
import com.telvivex.sdk.room.GiftInterface;
import com.telvivex.sdk.room.MoreTabClick;
import com.telvivex.sdk.room.SocketInterface;
import com.telvivex.sdk.room.StopInterface;
import com.telvivex.sdk.room.UserListInterface;
import com.telvivex.sdk.sharedpref.HomeDataKeeper;
import com.telvivex.sdk.sockets.BaoxiangInfoObj;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.util.NumUtils;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MarqueeTextSurfaceView;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.viewpagerindicator.TabPageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class RoomBaseActivity extends FragmentActivity implements MoreTabClick, BoxInterface, EggInterface, GiftInterface, SocketInterface, UserListInterface, AttOnlineInterface, FaceInterface, SnsShareInterface ,StopInterface {

    protected RoomBaseActivity instance;
    private static AVModule aVModule = null;
    private TabPageIndicator mIndicator;
    private ViewPager mPager;
    private RoomTabAdapter mAdapter;
    private RecognizerDialog iatDialog;
    private InputMethodManager manager;
    private EditText speakText;
    private Button sendMessBtn;
    private ImageButton mikeBtn;
    private RoomUserListHandler userListHandler;
    private RoomMoreTabHandler roomMoreTabHandler;
    private PublicChatHandler hornChatHandler;
    private ImageSwitcher imageSwitcher;
    private Animation ani1;
    private Animation ani2;
    private Animation ani3;
    private Animation ani4;
    private User managerDetail;
    private RelativeLayout horGiftLay;
    private RelativeLayout starGiftLay;
    private ImageButton giftLay;
    private LinearLayout actionBars;
    private RelativeLayout mView;
    private RoomGiftStarFragment giftStarFragment;
    private RoomBoxFragment2 roomBoxFragment;
    private MarqueeTextSurfaceView marqueeTextSurfaceView;
    private TextView hornTips;
    private ImageView hornImg;

    private static int __userId;
    private int isStop_audio = 0;//0 开始 1 停止
    private int isStop_video = 0;//0 开始 1 停止
    private int[] __all_mike_user = new int[3];

    private int youkeCount = 0;
    private int chartKind = 0;
    private int danMuIndex;
    private Gift gift = new Gift();
    private Boolean iflyShow = true;
    private Boolean iflyDiaShow = false;
    private int albumCount = 0;
    private int hornNum = 0;
    private int _boxCnt = 0;
    private int _boxUserCnt = 0;


    private static int timerCount = 0;
    private static int[] rateMiss = new int[3];
    private RelativeLayout webPopMoneyView;
    private PopupWindow webPopMoneyWindow;
	private List<Gift> starGiftList = new ArrayList<Gift>();
    private Boolean isFulllScreen = false;
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;

    @Override
    public void refreshUserList() {
        // The user list is only rebuilt when its tab (page 2) is showing. The tab count is always
        // refreshed and includes guests (youkeCount).
        if (mPager.getCurrentItem() == 2) {
            userListHandler.refresh(youkeCount);
        }
        int _cur_count = SocketsServer.getInstance().getUserInfoNoSort().size() + youkeCount;
        mAdapter.setNum(_cur_count);
        mIndicator.notifyDataSetChanged();
    }

    private void showSoftKeybord(int flags) {
        speakText.requestFocus();
        manager.showSoftInput(speakText, flags);
    }

    private void setSpeakHints() {
        if (!Utility.IS_LOGIN) {
            speakText.setHint("登录后可以发言");
        } else {
            // chartKind 2 is the fly-screen mode and 3 is the horn mode. Each has its own cost
            // hint, and any other value is plain chat.
            if (chartKind == 2) {
                speakText.setHint("每次飞屏花费20000点券");
            } else if (chartKind == 3) {
                speakText.setHint("每次喇叭花费2000点券");
            } else {
                speakText.setHint("点击和主播聊天");
            }
        }
    }

    private void hideSoftKeybord() {
        // The hide request uses the focused window's token and is skipped when there is none. In
        // full screen the action bar and horizontal gift layout are hidden again, and the
        // fullscreen system UI flag needs API level 11 or higher.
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

    private void refreshTextEditView() {
        sendMessBtn.setVisibility(View.GONE);
        giftLay.setVisibility(View.VISIBLE);
        speakText.setText("");
        // This returns the input bar to its idle state: the send button is hidden, the gift button
        // is shown and voice input is offered again.
        mikeBtn.setImageResource(R.drawable.xiu2_room_sound_btn);
        iflyShow = true;
    }

    public void showIatDialog() {
        try {
            // The user's own audio is switched off while the recognizer listens. On cancel,
            // dismiss or a startup failure it goes back to the state recorded in isStop_audio.
            if (aVModule != null) {
                aVModule.SetAudioStatus(__userId, 0);
            }
            if (iatDialog == null)
                iatDialog = new RecognizerDialog(this);
            iatDialog.setParameter("cloud_grammar", null);//设置云端识别使用的语法id
            iatDialog.setParameter("domain", "iat");
            // Two different literals are compared here, so this is always false and the sample
            // rate is always 16000.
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
                        // isStop_audio == 1 means the user stopped audio, so it stays off (0).
                        // Otherwise it is switched back on (1).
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
     * Audio and video are switched off for all three mike slots no matter what isStop_audio or
     * isStop_video say. restartVedio restores them from those flags.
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

    public void restartVedio() {
        if (aVModule != null) {
            // Each flag applies to all three mike slots together. A value of 1 means stopped, so
            // status 0 is sent.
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

    @Override
    public void refreshBoxTotalCnt(int num) {
        // Only the total is stored here. The box fragment reads it again on reFresh.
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

    @Override
    public void showBoxGiftMess(BaoxiangInfoObj boxInfo) {
        if (roomBoxFragment != null) {
            roomBoxFragment.showPriceMess(boxInfo);
        }
    }

    private void initMoneyPop() {
        LayoutInflater inflater = LayoutInflater.from(instance.getApplicationContext());
        webPopMoneyView = (RelativeLayout) inflater.inflate(R.layout.xiu_pop_room_money, null);
        Button payBtn = (Button) webPopMoneyView.findViewById(R.id.pay_btn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is dismissed before the pay screen opens so it does not stay over the
                // activity.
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
        // A new window is built for each call around the view made in initMoneyPop, which must run
        // first. The background drawable is set so that outside touches can dismiss it.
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
        // An empty or unparsable home list leaves the user in the current room.
        if (rooms.size() > 0) {
            // With Math.random() * 1000, pos lands in 0..999 before the modulo. It is a valid
            // index for any non-empty list, but with more than 1000 rooms only the first 1000 can
            // be picked.
            int pos = (int) (Math.random() * 1000) % rooms.size();
            Room room = rooms.get(pos);
            doRoomInAction(room);
        }
    }

    @Override
    public void setRoomStarGiftList(String giftStr) {
        if (giftStr != null && !giftStr.equals("")) {
            // Ids that do not parse or are missing from Utility.giftMap are skipped. If none
            // match, the star gift bar is hidden, just as for a null or empty string.
            String[] giftIds = giftStr.split(",");
            starGiftList = new ArrayList<Gift>();
            for (int i = 0; i < giftIds.length; i++) {
                Gift gift = Utility.giftMap.get(NumUtils.stringToInt(giftIds[i]));
                if (gift != null) {
                    starGiftList.add(gift);
                }
            }
            if (starGiftList.size() > 0) {
                // In full screen the bar stays hidden, but the fragment still receives the new
                // list.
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
            // This runs on the timer thread. The picture change itself is posted as code 114
            // through getHandler() so the switcher is updated on the handler's thread.
            if ((albumCount % 4) == 0) {
                imageSwitcher.setInAnimation(ani1);
            } else if ((albumCount % 4) == 1) {
                imageSwitcher.setInAnimation(ani2);
            } else if ((albumCount % 4) == 2) {
                imageSwitcher.setInAnimation(ani3);
            } else {
                imageSwitcher.setInAnimation(ani4);
            }
            // The album index wraps with the profile list size, so an empty profile list would
            // throw here. albumCount % 4 cycles the four in-animations independently of the
            // picture index.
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
            Message msg = new Message();
            Bundle b = new Bundle();
            // Code 119 carries no payload; the handler decides what to flip.
            b.putInt("code", 119);
            msg.setData(b);
            getHandler().sendMessage(msg);
        }
    }

    @Override
    public void hornWebViewLoadMess(String mess) {
        hornNum++;
        // The horn counter stops at 99, so the tip never shows more than two digits.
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

    public void popChatHornVeiw() {
        hideGiftFragment();
        // The horn tab is opened by simulating a click on its icon, so the click handler's setup
        // runs before the keyboard appears.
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
        // The package-change broadcast lets other screens reload the user's package counts.
        Intent intent2 = new Intent("com.telvivex.user.PACKAGECHANGE");
        instance.sendBroadcast(intent2);
    }

    @Override
    public void mDanmakuViewLoadMess(String comment, Boolean isSelf) {
        // Danmaku are only added in full-screen mode. Any failure while building or adding one
        // drops that comment without affecting the chat.
        if ((mDanmakuView != null)&&isFulllScreen) {
            try {
                BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
                if (danmaku != null) {
                    danmaku.text = comment;
                    danmaku.padding = 5;
                    danmaku.priority = 1;
                    danmaku.isLive = true;
                    // danMuIndex grows with every item so each danmaku gets its own index.
                    danmaku.index = danMuIndex++;
                    // Scheduling the item 1000 ms past the view's current time gives it a moment
                    // to be laid out before it scrolls in.
                    danmaku.time = mDanmakuView.getCurrentTime() + 1000;
                    // The danmaku text size scales with density minus 0.6. For example, at density
                    // 2.0 the size is 28 * 1.4 = 39.2.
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

            // timerCount and rateMiss are static, so they carry over from one instance of this
            // activity to the next.
            timerCount = timerCount + 1;
            // aVModule is static and read here without a null check, so this task must only be
            // scheduled once the module exists.
            int rate = aVModule.GetNetRate();
            // Only the low byte of GetNetRate() is used as the down rate; for example, 0x00001A0C
            // gives 0x0C = 12.
            int down_rate = rate & 0x000000ff;
            // keep the last three readings; switch stream info only when all three exceed 10
            rateMiss[timerCount % 3] = down_rate;
            if (rateMiss[0] > 10 && rateMiss[1] > 10 && rateMiss[2] > 10) {
                changeTsInfo();
            }

        }

    }

}
