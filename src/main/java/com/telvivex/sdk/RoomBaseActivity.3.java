package com.telvivex.sdk;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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

import com.TianGe9158.AVModule;
import com.telvivex.sdk.adapter.RoomTabAdapter;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.room.BoxInterface;
import com.telvivex.sdk.room.EggInterface;
import com.telvivex.sdk.room.FaceInterface;
import com.telvivex.sdk.room.GiftInterface;
import com.telvivex.sdk.room.MoreTabClick;
import com.telvivex.sdk.room.SocketInterface;
import com.telvivex.sdk.room.StopInterface;
import com.telvivex.sdk.room.UserListInterface;
import com.telvivex.sdk.room.VedioAdapter;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.util.Utility;
import com.viewpagerindicator.TabPageIndicator;
import java.util.ArrayList;
import java.util.List;

public class RoomBaseActivity extends FragmentActivity implements
		MoreTabClick, BoxInterface, EggInterface,
		GiftInterface, SocketInterface, UserListInterface, AttOnlineInterface, FaceInterface,SnsShareInterface,StopInterface{

	private RelativeLayout mView;
	
	
	private RelativeLayout nameCardLay;
	private ProgressBar laodingBar;
	private LinearLayout mediaControlLay;
	private ImageSwitcher imageSwitcher;	private RelativeLayout playLayout;

	private FrameLayout palyMedia;
	private FrameLayout palyMedia2;
	private FrameLayout palyMedia3;
	private ViewPager vedioPager;
	private List<FrameLayout> viewList;

	private int __width = 4;
	private int __height = 3;
	
	private Boolean isXiuchang = true;

	private ImageButton vedioBtn;
	private int isStop_video = 0;

	private ImageButton mikeBtn;
	private int __maiIndex = 0;
	private int __all_mike_user[] = new int[3];

	private LinearLayout attentLayout;
	private ImageButton horBtn;
	private User managerDetail;

	protected Room _room;

	private ViewPager mPager;
	private RoomTabAdapter mAdapter;
	private TabPageIndicator mIndicator;

	private TextView managerNameView;
	private TextView managerIdView;
	private LinearLayout backBtn;
	private ImageView hostImg;
	private ImageView roomHeartImg;
	private TextView roomHeartText;
	private ImageView hostRichImg;

	private EditText speakText;
	private Button sendMessBtn;
	private ImageButton giftLay;

	private static int __userId;
	private VedioAdapter vedioAdapter;
	
	private TextView flyText;
	private HorizontalScrollView flyView;
	private int flyWidth;
	private LinearLayout chatModeLay;

	private static AVModule aVModule;
	private View coverView;
	
	private PopupWindow moreFacePop;
	private ImageView faceImg;
	private ImageView hornImg;
	private TextView hornTips;
	
	protected RoomBaseActivity instance;
	private int youkeCount = 0;
	private AttOnlineFragment attOnlineFragment;
	
	//操蛋的输入发送方式
	private int chartKind = 0;
	private Boolean iflyShow = true;
	private Boolean iflyDiaShow = false;
	private Boolean isClickFace = false;
	//喇叭数量
	private int hornNum = 0;

	//键盘高度，竖屏和横屏分开记录
	private int keybordHeight = 100;
	private int screenHeight = 0;
	private int keybordHorHeight = 100;
	
	private LinearLayout actionBars;

	private Boolean isFulllScreen = false;
	private void initView(){
		mView = (RelativeLayout) findViewById(R.id.main_view);
		
		mView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			 
            @Override
            public void onGlobalLayout() {
               
            	// The root view keeps its full height while mView shrinks when the soft keyboard
            	// pushes the layout up, so a difference above 100 px is read as the keyboard being
            	// open.
            	int heightDiff = mView.getRootView().getHeight() - mView.getHeight();
            	
            	if(heightDiff > 100){
            		
	            	// keybordHeight starts at 100, so it is measured here only until one reading
	            	// exceeds 150. After that the stored value is reused.
	            	if(keybordHeight <= 150){
	                	Rect frame = new Rect();
	                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	                     
	                    Rect r = new Rect();
	                    mView.getWindowVisibleDisplayFrame(r);
	                    screenHeight = mView.getRootView().getHeight();
	                    // Keyboard height is the root height minus the visible frame height minus
	                    // the status bar top. For example, a root of 1920, a visible frame of 1100
	                    // and a top of 60 give 760.
	                    keybordHeight = screenHeight - (r.bottom - r.top) - frame.top;
	            	
		            	// A face tap made before the keyboard height was known is held in
		            	// isClickFace. The face popup opens only once its height can be set to the
		            	// keyboard height, and the flag is cleared so this happens once.
		            	if(isClickFace){
		            		isClickFace = false;
		            		showSoftKeybord(InputMethodManager.SHOW_IMPLICIT);
			            	moreFacePop.setHeight(keybordHeight);
			            	showFacePop();
		            	}
	            	}
            		
	            	// Landscape keyboard height is kept apart from the portrait one and is
	            	// measured only while in full screen.
	            	if(keybordHorHeight <= 150 && isFulllScreen){
	                	Rect frame = new Rect();
	                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	                     
	                    Rect r = new Rect();
	                    mView.getWindowVisibleDisplayFrame(r);
	                    screenHeight = mView.getRootView().getHeight();
	                    keybordHorHeight = screenHeight - (r.bottom - r.top) - frame.top;
	            	}
	            	// When chartKind is 3, the horn, face and gift controls are left as they are.
	            	if(chartKind != 3){
	                   	 chatModeLay.setVisibility(View.VISIBLE);
	                	 hornImg.setVisibility(View.GONE);
	                	 hornTips.setVisibility(View.GONE);
	                	 
	                	 faceImg.setVisibility(View.VISIBLE);
	                	 sendMessBtn.setVisibility(View.VISIBLE);
	                	 giftLay.setVisibility(View.GONE);
	            	}
            	}else{
	            	 chatModeLay.setVisibility(View.GONE);
	            	 
	            	 if(chartKind != 3){
	            		 faceImg.setVisibility(View.GONE);
	            		 hornImg.setVisibility(View.VISIBLE);
	            		 if(hornNum > 0){
	            			 hornTips.setVisibility(View.VISIBLE);
	            		 }
	            		 // The send button stays visible while the voice dialog is up or the input
	            		 // holds non-blank text. Otherwise it gives way to the gift button.
	            		 if(iflyDiaShow || (speakText.getText() != null && !speakText.getText().toString().trim().equals("")) ){
	            			 
	            		 }else{
	            			 sendMessBtn.setVisibility(View.GONE);
		                	 giftLay.setVisibility(View.VISIBLE);
	            		 }
	            	 }else{
		            	 sendMessBtn.setVisibility(View.VISIBLE);
	                	 giftLay.setVisibility(View.GONE);
	            	 }
            	 
            		// The face popup is closed only once a real keyboard height is stored, that
            		// is, after a first measurement above 150.
            		if(heightDiff <= 150 && keybordHeight >= 150){
	            		hideFacePop();
	            	}
            	}
            	
            	// This block runs last, so in full screen it overrides every visibility choice
            	// made above.
            	if(isFulllScreen){
            		chatModeLay.setVisibility(View.GONE);
	            	 sendMessBtn.setVisibility(View.VISIBLE);
        			 giftLay.setVisibility(View.GONE);
        			 hornImg.setVisibility(View.GONE);
        			 hornTips.setVisibility(View.GONE);
        			 faceImg.setVisibility(View.GONE);
        			 Rect r = new Rect();
        			 mView.getWindowVisibleDisplayFrame(r);
        			 // In landscape the screen height equals Utility.screenWidth. For example,
        			 // 1080 minus a visible height of 600 minus a top of 0 gives 480, which counts
        			 // as a keyboard.
        			 int diffTemp= Utility.screenWidth - (r.bottom - r.top) - r.top;
        			 if(diffTemp > 150){
        				 // The bottom margin of the action bar is set only on the first landscape
        				 // measurement above 150.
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

		mView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeybord();
				// Returning false lets the touch continue to child views after the keyboard is
				// hidden.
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

		// The player area keeps a 4:3 shape, so a width of 1080 gives a height of 810.
		playLayout.getLayoutParams().height = Utility.screenWidth * __height
				/ __width;

		LayoutInflater lf = LayoutInflater.from(this);
		palyMedia = (FrameLayout) lf.inflate(R.layout.xiu_content_frame,
				null);
		// In xiuchang mode the inflated frame is discarded and the frame from the layout is used
		// instead.
		if(isXiuchang){
			palyMedia = (FrameLayout) findViewById(R.id.vedio_xiuchang);
		}
		
		// The tag is the mike index that onPageSelected uses to index __all_mike_user, so it must
		// stay within 0 to 2.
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
		vedioPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// The page's tag, not its position, picks which mike user is shown.
				FrameLayout view = (FrameLayout) vedioAdapter.getDataView().get(arg0);
				int mikeIndex = (Integer) view.getTag();
					// All three mike streams are turned off first so that at most the selected one
					// plays.
					aVModule.SetVideoStatus(
							__all_mike_user[0], 0);
					aVModule.SetVideoStatus(
							__all_mike_user[1], 0);
					aVModule.SetVideoStatus(
							__all_mike_user[2], 0);
					// While video is stopped by the user (isStop_video is 1), changing pages does
					// not restart the stream.
					if(isStop_video != 1){
						aVModule.SetVideoStatus(
								__all_mike_user[mikeIndex], 1);
					}
					// __userId follows the selected mike, and the video button toggles that user.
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
        // A limit of 4 keeps the neighbouring tab fragments alive instead of recreating them on
        // each switch.
        mPager.setOffscreenPageLimit(4);
        mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				hideSoftKeybord();
				if(position == 2){
					// The online count on tab 2 is the size of the server's user list plus
					// youkeCount.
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
				// Login is required only when the user is logged out and isNeedLogin() says this
				// action needs it.
				if(Utility.IS_LOGIN == false && isNeedLogin()){
					showLoginAlert();
				}else{
					// A following action is sent only for a loaded manager with a positive user
					// id.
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
							// isStop_video flips between 0 (playing) and 1 (stopped), and the icon
							// is changed to match.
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
		// Switching to landscape is offered only in xiuchang mode. Otherwise the button is hidden.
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
				// iflyShow chooses between opening the voice input dialog and returning to the
				// text editor. iflyDiaShow records which one is active for the layout listener.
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
				// The cover view only closes the online-follow fragment, and only when that
				// fragment exists and is showing.
				if(attOnlineFragment != null && !attOnlineFragment.isHidden()) {
					closeAttOnlineFragment();
		        }
			}
		});
		
	}
}
