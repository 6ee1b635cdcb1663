package com.telvivex.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.intent.SnsShareInterface;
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
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.sockets.RoomAVSetting;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class RoomBaseActivity extends FragmentActivity implements MoreTabClick,BoxInterface,
                EggInterface,GiftInterface,SocketInterface,UserListInterface,AttOnlineInterface
                ,FaceInterface,SnsShareInterface,StopInterface {

    protected RoomBaseActivity instance;

    protected Room _room;


    private  int __width = 4;
	private  int __height = 3;

	private Boolean isXiuchang=true;

    private int __netKind=0;

    private int __buffTimer = 1000;

    private int __hasVedio = 0;
    private int isStop_audio = 0;//1停止，0打开

    private int isStop_video = 0;//1停止，0打开

    private FrameLayout palyMedia,palyMedia2,palyMedia3;
    private RoomAVSetting roomAVSetting;
    private Boolean __canInsertOutput =true;
    private ProgressBar laodingBar;
    private ImageView hostImg,hostRichImg;
	
    private int  __maiIndex = 0;
    private static int __userId=0;

    private int[] __all_mike_user=new int[3];

	private String __ip;

	private int __port;

	private int __roomId;

	private RelativeLayout  playLayout;
	private ViewPager vedioPager;

	private VedioAdapter vedioAdapter;

	private SparseArray<UserInfoEx> mikeUserInfo=new SparseArray<UserInfoEx>();

	private Timer m_Timer = new Timer();

    private static AVModule aVModule;

    private PopupWindow popWebWindow;
    private LinearLayout webPopActionView;
    private List<UserInfoEx> chartPersonList=new ArrayList<UserInfoEx>();//聊天对象列表

    private TextView chartPersonView,managerNameView,managerIdView;//聊天对象

    private int chartToUserid = 0;
    private int giftToUserid = 0;
    private int webViewPopUserId = 0;

	private void initWebPopView() {
  		LayoutInflater inflater = LayoutInflater.from(instance.getApplicationContext());
  		webPopActionView = (LinearLayout) inflater.inflate(R.layout.xiu_pop_room_person, null);

          RelativeLayout item1 = (RelativeLayout)webPopActionView.findViewById(R.id.item1);
          item1.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Nothing is done unless a user was chosen for the popup.
                if(webViewPopUserId!=0){
                    popWebWindow.dismiss();
                    Utility.showProgressDialog(instance, "请稍候", "加载中...");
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
                      // Assumes the popup user is still known to the socket service.
                      // getUserInfoByid must return an entry for this user.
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
              // Kicking and banning are refused when the current user's room flag marks them as
              // hidden, and a notice is shown instead.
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
        // The socket service is started off the UI thread. Its handler and room are set before
        // start so the first messages have somewhere to go.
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
     * Removes outputs only for occupied slots, closes the module, and cancels the timer. A
     * cancelled Timer cannot schedule again, so this is done only while a module exists.
     */
    private void closeAvmodule(){
        if (aVModule != null) {
            if (__all_mike_user[0]>0) aVModule.DeleteOutput(__all_mike_user[0]);
            if (__all_mike_user[1]>0) aVModule.DeleteOutput(__all_mike_user[1]);
            if (__all_mike_user[2]>0) aVModule.DeleteOutput(__all_mike_user[2]);
            aVModule.Close();
            __hasVedio = 0;
            // Nulling the module lets addVideoMessage create a fresh one on the next video.
            aVModule = null;
            m_Timer.cancel();
        }
    }
    @Override
    public Handler getHandler() {
        return ttsHandler;
    }

    MyHandler ttsHandler=new MyHandler(this);

    @Override
    public void addVideoMessage(Bundle bundle){
        laodingBar.setVisibility(View.GONE);
        int userid = bundle.getInt("userId");
        // A zero userId in the bundle is taken to mean the room manager.
        if (userid==0){
            userid = _room.getMngerid();
        }
        int kind = bundle.getInt("kind");
        __ip = bundle.getString("ip");
        __port = bundle.getInt("port");
        int maiIndex = bundle.getInt("m_nMikeIndex");
        __roomId = bundle.getInt("roomId");
        if (kind==1) {
            // maiIndex indexes a three-slot array, so the server must send a mike index of 0, 1 or
            // 2.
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
            // The message holds user names, so it goes through escapeJsString before being wrapped
            // in the quotes of the javascript: URL.
            publicWebViewLoadMess("javascript:appendItem('"+escapeJsString(mess.toString())+"')");
            // The first video to arrive while none is shown becomes the current one: its slot,
            // user and the AV module are set up here. Later arrivals only get an output added,
            // with video status 0.
            if (__hasVedio == 0) {
                __maiIndex = maiIndex;
                __hasVedio = 1;
                __userId = userid;
                // aVModule is static, so one module serves every instance of this activity. It is
                // created only if closeAvmodule has not left it null.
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
                // Slot 0 fills its parent. Slots 1 and 2 use the screen width with a 4:3 height,
                // for example 1080 * 3 / 4 = 810 pixels.
                if (maiIndex==0){
                    palyMedia.setVisibility(View.VISIBLE);
                    aVModule.InsertOutput(userid, palyMedia,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }else  if (maiIndex==1){
                    palyMedia2.setVisibility(View.VISIBLE);
                    // Integer arithmetic: the height is rounded down before being used as a pixel
                    // size.
                    aVModule.InsertOutput(userid, palyMedia2,new ViewGroup.LayoutParams(Utility.screenWidth,Utility.screenWidth*__height/__width));
                }else {
                    palyMedia3.setVisibility(View.VISIBLE);
                    aVModule.InsertOutput(userid, palyMedia3,new ViewGroup.LayoutParams(Utility.screenWidth,Utility.screenWidth*__height/__width));
                }

                aVModule.SetVideoStatus(__all_mike_user[maiIndex], 1);
                updateAVWithAppSettings();
                playLayout.setBackgroundResource(0);
            } else {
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

            // Outside the show-room mode every occupied slot becomes a page, in slot order. The
            // page for the current user is selected, for example slots {0, 2} occupied with the
            // user on slot 2 selects page 1.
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
               // Host details are refreshed only when the new mike is the current video slot, and
               // never in room flag 6.
               if(__maiIndex==maiIndex){
                   managerNameView.setText(mikeInfo.m_nUserInfo.m_strUserName);
                   managerIdView.setText("ID:"+mikeInfo.m_nUserInfo.m_nUserId);
                   int hostLevel=RoomUtils.getParterHostLevel(mikeInfo.m_nUserInfo.m_nUserFlag);
                   // Host level is 1-based in the star table. Level 0 or 1 both map to index 0, so
                   // the index never goes negative.
                   hostImg.setImageResource(Constants.STAR_URLS_PARTER[hostLevel-1>0?hostLevel-1:0]);
                   hostRichImg.setImageResource(Constants.HOST_MAI_URLS[__maiIndex]);
                   refreshAttentImg();
               }
            }
            //聊天对象
            if(!chartPersonList.contains(mikeInfo)){
                if(chartPersonList.size()==0){
                    chartToUserid=mikeInfo.m_nUserInfo.m_nUserId;
                    chartPersonView.setText(mikeInfo.m_nUserInfo.m_strUserName);
                }
                chartPersonList.add(mikeInfo);
            }


        } else {
            //主播
            if (aVModule!=null&&userid==__userId){
                __userId = 0;

                __hasVedio = 0;
            }
            StringBuffer mess=new StringBuffer();

            if(isXiuchang){
                mess.append("主播");
            }

            mess.append(getHisHtmlById(userid)+"("+userid+")");
            if(isXiuchang){
                mess.append("下麦");
            }else{
                mess.append("下" + (maiIndex+1) + "麦");
            }
            // Same escaping as the joining message, because the leaving user's name is also placed
            // inside a quoted script argument.
            publicWebViewLoadMess("javascript:appendItem('"+escapeJsString(mess.toString())+"')");

            // The slot is cleared before showNextVedio runs, so the leaving user is not picked
            // again.
            __all_mike_user[maiIndex] = 0;
            mikeUserInfo.remove(maiIndex);
            if (aVModule!=null) aVModule.DeleteOutput(userid);
            // In show-room mode only slot 0 leaving shows the no-video state. In the other mode
            // the next occupied slot takes over.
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
     * Escapes the text so it can sit inside a single-quoted JavaScript string literal passed to
     * appendItem. Backslash is handled first in its own case, so escapes added for other
     * characters are never doubled. U+2028 and U+2029 are escaped because JavaScript treats them
     * as line terminators, which would end the literal early.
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
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private List<FrameLayout> viewList;
    /**
     * Rebuilds the pager from the occupied slots. The current user's slot is kept if that user is
     * still on mike, otherwise the lowest occupied slot is used. With no occupied slot, a toast is
     * shown and the no-video state is entered.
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
        // When video is limited to Wi-Fi and the network kind is not 1, the current user's video
        // is turned off and isStop_video remembers this.
        if (AppInfoKeeper.getAppWifiVedio(instance.getApplicationContext()) == 0) {
            if (__netKind != 1) {
                aVModule.SetVideoStatus(__userId, 0);
                isStop_video=1;
            }
        }
        // doWithNetRate runs on its own thread so it does not block the caller.
        new Thread() {
            public void run() {
                doWithNetRate();
            };
        }.start();

    }
    /**
     * A nonzero id closes the current module and switches to that user. Zero keeps the current
     * __userId and only rebuilds the module.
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
                       // The module is created and initialised on a worker thread. Only
                       // InsertOutput is posted back, because it attaches a view.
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
                           }
                       });

                    }catch (Exception e){
                       // Init failures are only logged, so aVModule may stay unset or
                       // uninitialised afterwards.
                       Log.e("---------aVModule error:",String.valueOf(e.getCause()));
                   }
                };
            }.start();


            // These calls run right after the worker thread starts, not after Init finishes, so
            // they use whatever aVModule holds at that moment.
            if(isStop_video==1){
                aVModule.SetVideoStatus(__userId, 0);
            }

            if (isStop_audio==1){
                aVModule.SetAudioStatus(
                        __all_mike_user[0], 0);
                aVModule.SetAudioStatus(__all_mike_user[1], 0);
                aVModule.SetAudioStatus(__all_mike_user[2], 0);

            }

            if (AppInfoKeeper.getAppWifiVedio(instance.getApplicationContext()) == 0) {
                if (__netKind != 1)  {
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
    }
}
