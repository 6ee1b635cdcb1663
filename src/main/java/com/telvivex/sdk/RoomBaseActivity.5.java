package com.telvivex.sdk;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.fragment.RoomFaceFragment2;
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
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import java.util.ArrayList;
import java.util.List;

/**
 * Room activity. Among others it drives the chat-kind selector, the face
 * popup, the caitiao quick menu, the gift animation and the room settings popup.
 */
public class RoomBaseActivity extends FragmentActivity implements
	MoreTabClick,BoxInterface,EggInterface,GiftInterface,
	SocketInterface, UserListInterface,AttOnlineInterface,FaceInterface,
	SnsShareInterface,StopInterface {
	
    protected RoomBaseActivity instance;
    private RelativeLayout moreFacePopView; 
	private PopupWindow moreFacePop;
	private RoomTab1Fragment roomHornFragment;
	private RoomFaceFragment2 roomFaceFragment;
	
	private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();
    private int chartToUserid = 0;
    private int chartKind = 0;
	private QuickAction talkToUser;
	private ScaleAnimation heartAni;
	private LinearLayout settingsView;	
	private PopupWindow popSettingsWindow;
	private RelativeLayout mView;
	private EditText speakText;
	private Button sendMessBtn;
	private Boolean isClickFace = false;
	private int hornNum = 0;
	private int keybordHeight = 100;
	private int screenHeight = 0;
	private ImageView faceImg;
	private ImageView hornImg;
	private ImageView flipTips;
	private ImageView priTips;
	private ImageButton giftLay;
	private TextView hornTips;
	private TextView voiceText;
	private TextView chartPersonView;
	private ImageView giftAniImg;
	private RelativeLayout caitiaoLay;
	private RelativeLayout chartKindLay;
	private RelativeLayout chartTitleLay;
	private RelativeLayout feipinLay;
	private RelativeLayout chartPersonLay;
	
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
	    
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		roomHornFragment = RoomTab1Fragment.newInstance(3);
        transaction.add(R.id.horn_web_view, roomHornFragment);
        // The horn fragment is added hidden so it exists ahead of time; showHornWebview and
        // hideHornWebview toggle it.
        transaction.hide(roomHornFragment);
        transaction.commit();
        
		// faceImg is assigned here, after the chart-title and horn listeners that reference it are
		// set, which is fine because those listeners only run on a later click.
		faceImg = (ImageView) findViewById(R.id.room_face_btn);
		faceImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speakText.requestFocus();
				
				// The face view starts attached to the decor view and GONE; on first use it is
				// made visible and detached so the PopupWindow can take it as its content.
				if(moreFacePopView.getVisibility() == View.GONE){
					moreFacePopView.setVisibility(View.VISIBLE);
					ViewGroup decor = (ViewGroup) instance.getWindow().getDecorView();
			        decor.removeView(moreFacePopView);
				}
				
				// A keyboard height of 150 or less is taken as not yet measured; the keyboard is
				// raised first and isClickFace marks that the face panel was requested.
				if(keybordHeight <= 150){
					isClickFace=true;
					showSoftKeybord(0);
				}else{
					if(moreFacePop.isShowing()){
						hideFacePop();
					}else{
						showSoftKeybord(1);
						// The face popup takes the measured keyboard height so the panel occupies
						// the same space the keyboard did.
						moreFacePop.setHeight(keybordHeight);
						showFacePop();
					}
				}
			}
		});
		
        // The view is parked in the decor view so the face fragment's container
        // R.id.room2_face_frame exists when the replace transaction below is committed.
        ViewGroup decor = (ViewGroup) instance.getWindow().getDecorView();
        LayoutInflater inflater = LayoutInflater.from(instance.getApplicationContext());
        moreFacePopView = (RelativeLayout) inflater.inflate(R.layout.xiu2_room_face_frame, null);
        moreFacePopView.setVisibility(View.GONE);
        decor.addView(moreFacePopView);
        
        roomFaceFragment = new RoomFaceFragment2(); 
        getSupportFragmentManager().beginTransaction().replace(R.id.room2_face_frame, roomFaceFragment).commit();
        
        moreFacePop = new PopupWindow(moreFacePopView,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT, false);
        // A background drawable is set so outside touches reach the popup and can dismiss it.
        moreFacePop.setBackgroundDrawable(new BitmapDrawable());
        moreFacePop.setOutsideTouchable(true);
        // Non-focusable with INPUT_METHOD_NOT_NEEDED so the edit text keeps focus and the soft
        // keyboard is not disturbed while the popup is open.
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
		            // Event coordinates are relative to the popup, which sits at the bottom with
		            // height keybordHeight, so adding screenHeight - keybordHeight turns the touch
		            // Y into a window Y comparable with the button location.
		            float _y = (screenHeight-keybordHeight)+event.getY();
		            // Returning true consumes the outside touch when it falls inside the face
		            // button, so the popup is not dismissed before the button's own click toggles
		            // it.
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
	
	public void hideFacePop() {
		if (moreFacePop != null){
			moreFacePop.dismiss();
		}
	}
	
	public void showFacePop() {
		moreFacePop.showAtLocation(mView.getRootView(), Gravity.BOTTOM, 0, 0);
	}
	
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
	        	
	        	if(chartToUserid != 0){
		        	UserInfoEx infoEx = SocketsServer.getInstance().getUserInfoByid(chartToUserid);
	        		// Caitiao aimed at a user whose id reads 0 or who is flagged hidden is refused
	        		// before anything is sent.
	        		if(infoEx.m_nUserInfo.m_nUserId == 0 || RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1){
	            		Utility.showToast(instance, "不能对隐身人进行此操作!");
	            		return;
	        		}
	        	}
	        	
        		// The message body wraps the chosen action id, 0 to 2, between fixed markers.
        		final String _caitiao = "<number>" + actionId + "<number>";
	      		// The send runs on a separate thread so the socket call does not block the UI
	      		// thread.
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
		        
	        	if(chartToUserid == 0){
	        		publicWebViewLoadMess("javascript:appendCaitiao('" + getPersonSelfHtml() + "说： " + _caitiao + "')");
	        	}else{
	        		publicWebViewLoadMess("javascript:appendCaitiao('" + getPersonSelfHtml() + " 对 " + 
	        			getPersonHtmlById(chartToUserid) + "说： " + _caitiao + "')");
	        	}
	        	
				roomTabClick1();
				// Hiding the keyboard is delayed by 100 ms so it runs after the tab switch has
				// taken effect.
				speakText.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideSoftKeybord();
					}
				}, 100); 
	        }
	    });
	}
	
	private void initTalkUserAndKind() {
		talkToUser = new QuickAction(this,1);
		chartPersonLay = (RelativeLayout) findViewById(R.id.chart_person_lay);
		chartPersonView = (TextView)findViewById(R.id.chart_person_text);
		chartPersonList = new ArrayList<UserInfoEx>();
		chartPersonLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				talkToUser.addUserList(chartPersonList,true);
				talkToUser.showTop(chartPersonLay);
				talkToUser.setAnimStyle(4);
			}
		});
		talkToUser.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos,int actionId) {
				// Choosing action id 0 means talking to everyone, so any whisper mode is dropped
				// back to public chat.
				if(actionId == 0){
					chartKind = 0;
					refreshChartKindView(chartKind);
				}
				
				// The selected action id is used directly as the target user id; 0 stands for all
				// users.
				chartToUserid = actionId;
				chartPersonView.setText(source.getActionItem(pos).getTitle());
			}
		});
		
		chartKindLay = (RelativeLayout)findViewById(R.id.chart_kind_lay);
		priTips = (ImageView)findViewById(R.id.private_tips);
		flipTips = (ImageView)findViewById(R.id.flip_tips);
		chartKindLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking toggles whisper mode: from 1 back to 0, from anything else to 1.
				refreshChartKindView(chartKind==1?
						0:1);
			}
		});

		feipinLay = (RelativeLayout) findViewById(R.id.feipin_layout);
		feipinLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking toggles flying-screen mode: from 2 back to 0, from anything else to 2.
				refreshChartKindView(chartKind==2?
						0:2);
			}
		});
	}
	
	/**
	 * Chat kinds: 0 public, 1 whisper, 2 flying screen, 3 horn. A refused whisper request returns
	 * early and leaves chartKind, the button text and the tips unchanged. Any other value leaves
	 * chartKind as it was but still refreshes the tips and hints.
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
				// A VIP level of -1 means the user has no VIP status, and whispering is refused.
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
	
	private void initGiftAniView() {
		giftAniImg = (ImageView)findViewById(R.id.gift_effrct_img);
        // The animation scales from 1.0 to 1.5 about the image centre; with 1000 ms per run and
        // one repeat it lasts about two seconds before the image is hidden.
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
	
	private void showPopSettingsView(View v){
		int[] location = new int[2];
		v.getLocationOnScreen(location); 
		// The popup is shown 110 dp left of the anchor and 6 dp above it, so its 110 dp width ends
		// at the anchor's left edge.
		popSettingsWindow.showAtLocation(v, 0, location[0]-Utility.dip2px(110), location[1]-Utility.dip2px(6));
	}
	
	private void initPopSettingsView() {
		LayoutInflater inflater = LayoutInflater.from(instance.getApplicationContext());
        settingsView = (LinearLayout) inflater.inflate(R.layout.xiu2_pop_room_settings, null);
		popSettingsWindow = new PopupWindow(settingsView,Utility.dip2px(110),Utility.dip2px(110),false);
		popSettingsWindow.setBackgroundDrawable(new BitmapDrawable());
		popSettingsWindow.setOutsideTouchable(true);
		// Focusable so a back press or an outside tap closes the settings popup.
		popSettingsWindow.setFocusable(true);
		popSettingsWindow.setAnimationStyle(R.style.AnimationFadeTopRight);
		
		RelativeLayout shareBtn = (RelativeLayout)settingsView.findViewById(R.id.share_btn_lay);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popShareView();
				// Dismissal comes after popShareView has been called.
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
	
}
