package com.telvivex.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.room.BoxInterface;
import com.telvivex.sdk.room.EggInterface;
import com.telvivex.sdk.room.FaceInterface;
import com.telvivex.sdk.room.GiftInterface;
import com.telvivex.sdk.room.MoreTabClick;
import com.telvivex.sdk.room.SocketInterface;
import com.telvivex.sdk.room.StopInterface;
import com.telvivex.sdk.room.UserListInterface;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.UserHasAuth;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.List;

public class RoomBaseActivity extends FragmentActivity implements MoreTabClick, BoxInterface, EggInterface, GiftInterface, SocketInterface, UserListInterface, AttOnlineInterface, FaceInterface, SnsShareInterface, StopInterface {

    private LinearLayout backBtn, mediaControlLay;
    private RelativeLayout nameCardLay;
    private EditText speakText;
    private ImageButton giftLay;
    private RelativeLayout starGiftLay, fastGIftLay;
    private ImageView fastGIftImg;
    private TextView fastGIftText;
    private LinearLayout horLeftLay, horRightLay;

    private RoomEggFragment2 roomEggFragment;
    private RoomBoxFragment2 roomBoxFragment;
    private PagerGiftFragBase pagerGiftFragment;
    private RoomTab1Fragment roomHornFragment;
    private RoomGiftStarFragment giftStarFragment;

    private DisplayImageOptions options = new DisplayImageOptions.Builder() //
            .showImageForEmptyUri(0) //
            .showImageOnFail(0) //
            .cacheInMemory(false) //
            .cacheOnDisk(true) //
            .bitmapConfig(Bitmap.Config.RGB_565) //
            .build();

    private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();
    private int chartToUserid = 0;
    private int giftToUserid = 0;
    private int chartKind = 0;
    private Boolean isGiftFirstAppear = true;
    private Gift giftFast = new Gift();
    private List<Gift> starGiftList = new ArrayList<Gift>();

    protected Room _room;
    private Boolean isFulllScreen = false, isShowMediaController = false;

    protected RoomBaseActivity instance;
    private int fragmentIndex;
    private static int __userId = 0;

    /**
     * Escapes text so it can sit inside a single- or double-quoted JavaScript string literal in a
     * "javascript:" URL. A null input becomes the four-letter string "null" via String.valueOf, so
     * this never throws. '%' becomes \x25 because the WebView percent-decodes a javascript: URL
     * before running it. Example: a literal %41 would otherwise run as "A". U+2028 and U+2029 are
     * escaped because they end a string literal in older JavaScript engines.
     */
    private static String toJsString(String s) {
        String value = String.valueOf(s);
        // Sixteen spare characters allow for a few escapes before the builder has to grow.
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
                            // Kinds 0 and 1 are normal and private chat. In full screen every kind
                            // falls into this branch, so the horn and flip kinds (2 and 3) are
                            // only sent from the windowed layout.
                            if (chartKind == 0 || chartKind == 1 || isFulllScreen) {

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

                                // Send kind 1 is public and 2 is a whisper. It stays public in
                                // full screen even when private chat was chosen, since full screen
                                // has no private view.
                                int chart_send_kind = 1;

                                if (chartKind == 1 && !isFulllScreen) {
                                    chart_send_kind = 2;
                                }

                                // Messages to a hidden user are always sent as whispers. This also
                                // applies in full screen, and it runs after the earlier check that
                                // let this target through.
                                if (RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1){
                                    chart_send_kind = 2;
                                }

                                if (chart_send_kind == 2) {
                                    String htm1 = getPersonSelfHtml() + " 对 " + getPersonHtmlById(chartToUserid) + " 悄悄的说： ";
                                    // Both the HTML prefix and the user's text go through
                                    // toJsString. A quote or backslash in either would otherwise
                                    // end the string literal early and break the appendItem2 call.
                                    String privateMess = "javascript:appendItem2('" + toJsString(htm1) + "','" + toJsString(_text) + "')";
                                    privateWebViewLoadMess(privateMess);
                                } else {
                                    if (chartToUserid != 0 && !isFulllScreen) {
                                        String htm1 = getPersonSelfHtml() + " 对 " + getPersonHtmlById(chartToUserid) + " 说：";
                                        String privateMess = "javascript:appendItem2('" + toJsString(htm1) + "','" + toJsString(_text) + "')";
                                        publicWebViewLoadMess(privateMess);
                                    } else {
                                        String htm1 = getPersonSelfHtml() + "说： ";
                                        String privateMess = "javascript:appendItem2('" + toJsString(htm1) + "','" + toJsString(_text) + "')";
                                        publicWebViewLoadMess(privateMess);
                                        if (isFulllScreen) {
                                            // In full screen the message is also shown as a
                                            // danmaku overlay. The HTML tags are stripped first so
                                            // only the plain text scrolls.
                                            mDanmakuViewLoadMess(RoomUtils.delHTMLTag(htm1 + _text), true);
                                        }
                                    }
                                }
                                // 普通聊天
                                SocketsServer.getInstance().SendChatMsg(Utility.user.getUserid(), chartToUserid, _text, "", 0, 0, 0, 0, chart_send_kind);
                                refreshTextEditView();
                            } else if (chartKind == 2) {
                                Boolean isUsePackage = false;
                                int packageId = 0;
                                // Package kind 12 is the flip item. The first entry with a count
                                // above zero is used. If there is none, the message is sent as a
                                // paid horn of type 12.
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
                                for(PackageBo bo : Utility.packageBoList){
                                    // Package kind 5 is the small horn. It is used in place of a
                                    // paid type 3 horn whenever the user holds at least one.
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
     * This toggles the player controls. On show, a delayed message 1 is posted to mHandler.
     * Removing any pending one first restarts the three-second countdown instead of stacking
     * timers. The flag is flipped at the end, so each call does the opposite of the last.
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
                mHandler.removeMessages(1);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 3000);
            }
        } else {
            // On hide, both the windowed and the full-screen control groups are cleared, whichever
            // layout is current.
            backBtn.setVisibility(View.GONE);
            nameCardLay.setVisibility(View.GONE);
            mediaControlLay.setVisibility(View.GONE);
            horLeftLay.setVisibility(View.GONE);
            horRightLay.setVisibility(View.GONE);
        }
        isShowMediaController = !isShowMediaController;
    }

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
        // API levels above 13 use PagerGiftFragment2, which takes the whole room. Older devices
        // use PagerGiftFrag, keyed by a single id.
        if(Utility.sdkInt>13){
            pagerGiftFragment = new PagerGiftFragment2();
            pagerGiftFragment.setRoom(_room);
        }else{
            pagerGiftFragment = new PagerGiftFrag();
            // Rooms with flag 11 pass the flag itself as the key rather than the partner id. Note
            // that setFragmentSelection always passes the partner id.
            if(_room.getRoomflag()==11){
                pagerGiftFragment.setRoomAndRefresh(_room.getRoomflag());
            }else{
                pagerGiftFragment.setRoomAndRefresh(_room.getParterid());
            }
        }

        transaction.add(R.id.content_frame, pagerGiftFragment);
        // The gift pager is added hidden up front. Later selections then only need show, and the
        // first-appear refresh can find it.
        transaction.hide(pagerGiftFragment);
        transaction.commit();
    }

    /**
     * Index 1 shows gifts, 2 eggs, 3 box and 4 star gifts. Any other index just hides all panels.
     * Fragments are created lazily on first use and only shown afterwards. The gift pager is
     * handed the current chat list and gift target every time it is selected.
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
                    roomEggFragment = new RoomEggFragment2();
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

        // On the first gift selection only, the gift data is refreshed 400 ms later. That leaves
        // time for the committed transaction to attach the fragment. The flag is cleared inside
        // the runnable, so repeated taps before it runs schedule repeat refreshes.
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

    private void initFastGiftView(){

        starGiftLay = (RelativeLayout) findViewById(R.id.gift_fast_btn1);
        // The star-gift button is hidden when the star list is empty. Its click listener is still
        // attached.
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

                // __userId holds the user currently on the mic. A fast gift is only sent when
                // someone with a positive id is there.
                final UserInfoEx mikeInfo = SocketsServer.getInstance().getUserInfoByid(__userId);// 获取麦上的人
                if (mikeInfo != null && mikeInfo.m_nUserInfo.m_nUserId > 0) {//判断麦上有人
                    if(Utility.getGiftFast(_room.getParterid()) != null) {
                        giftFast.setStageid(Utility.getGiftFast(_room.getParterid()).getStageid());
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        // Code 1012 asks the handler to send the fast gift to the mic user.
                        // stageNum is the quantity configured for this partner's fast gift.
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
        // The fast-gift button is only made visible when the partner has a fast gift configured.
        // The image is cached on disk only, not in memory.
        if (Utility.getGiftFast(_room.getParterid()) != null) {
            fastGIftLay.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Utility.getGiftFast(_room.getParterid()).getImageurl(), fastGIftImg, options);
            fastGIftText.setText(String.valueOf(Utility.getGiftFast(_room.getParterid()).getNum()));
        }
    }

    /**
     * This uses a different entry animation from the gift panels. It assumes roomHornFragment has
     * already been set before it is called.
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
}
