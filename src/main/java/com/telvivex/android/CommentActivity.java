/*
 * Shows one shared video and its comment thread, taking the ShareBo passed in the "shareBo" extra
 * and finishing at once when it is absent. onCreate builds a list whose header (from
 * initHeaderView) holds the video player, host info and like, share and gift controls, with pages
 * of comments below, a gift bar, a count picker and voice input. Each action sends an ApiClient
 * request whose callback updates fields of this activity. The flags isSendingMess, loadfinish,
 * isMaxPage and isInOutAni keep requests and animations from overlapping. initHeaderView must run
 * before the header is added and measured, because its height drives the scroll after the first
 * page loads.
 */
package com.telvivex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.adapter.HomeShareGiftAdapter;
import com.telvivex.sdk.adapter.ShareDetailTab2Adapter;
import com.telvivex.sdk.bo.CommentBo;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.data.ApiViewHandler;
import com.telvivex.sdk.quickaction.ActionItem;
import com.telvivex.sdk.quickaction.QuickAction;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.DateUtil;
import com.telvivex.sdk.util.JsonParser;
import com.telvivex.sdk.util.NumUtils;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享评论页
 *
 */
public class CommentActivity extends TelvivexBaseActivity{

	/**
	 * The share on display; its id, user id and room id are sent with nearly every request, and
	 * its like and play counts are updated locally after those actions succeed.
	 */
	private ShareBo shareBo;
	private LinearLayout headerView;
	private VideoView videoView;  
	private MediaController mediaController;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	/**
	 * Set to this in onCreate so the anonymous listeners and callbacks have the activity as their
	 * context.
	 */
	protected CommentActivity instance;
	private LinearLayout loadingView;
    private ListView mListView;
    private ShareDetailTab2Adapter commentListAdapter;
    private PullToRefreshListView pListView;
    // 加载下一页
    private LinearLayout addPageLayout;
    /**
     * Natural height of the header, measured once in onCreate; after the first page of comments
     * arrives the list scrolls down by this many pixels so the comments come into view.
     */
    private int _height;
    private EditText commentSpeakText;
    private Animation plusOneAni;
    private RecognizerDialog iatDialog;
    private ImageButton mikeBtn;
    private List<Gift> giftList;
    private RelativeLayout galleryLay;
    private HomeShareGiftAdapter imageAdapter;
    private Animation animIn;
    private Animation animOut;
	private TextView accountText;
    
    private RelativeLayout giftEffectLay;
	private ImageView giftEffectImg;
	private TextView giftEffectText;
    /**
     * Index into giftList of the tapped gift. It starts at 0, so the first gift is sent if none
     * was tapped, and it is checked against the list size before use.
     */
    private int giftPosition = 0;
    /**
     * True while the gallery's slide-out is running, so a scroll or a tap on the gift button does
     * not start a second hide.
     */
    private Boolean isInOutAni = false;
    //动画
  	private ScaleAnimation heartAni;
    
  	/**
  	 * Item view currently marked as selected in the gift bar; its mark is cleared when another
  	 * item is tapped.
  	 */
  	private View selGiftView;
    /**
     * Number of gifts sent per request, taken from Constants.GIFT_NUMS at the position picked in
     * numAction; 1 until a choice is made.
     */
    private int num = 1;
    private TextView numSpinner;
    private QuickAction numAction;
    //页数
    private int pager = 1;
    // 每页数目
    private int number = 20;
    // 是否为最大页
    private boolean isMaxPage = true;
    // 判断加载是否完成
    private boolean loadfinish = true;
    /**
     * Set just before a comment request and cleared in every success and failure branch, so a
     * second tap while one is in flight only shows a toast.
     */
    private boolean isSendingMess = false;
    
    /**
     * Shared by every ImageLoader call here: the same default picture stands in while loading, for
     * an empty URI and on failure, and RGB_565 stores 2 bytes per pixel instead of the 4 of
     * ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.xiu_room_default_bg)
	.showImageForEmptyUri(R.drawable.xiu_room_default_bg) 
	.showImageOnFail(R.drawable.xiu_room_default_bg) 
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
    
    @Override
    public void onDestroy() {
    	// videoView is still null if onCreate finished early because the extras lacked a share,
    	// which is why this check is needed before stopping playback.
    	if(videoView != null){
    		videoView.stopPlayback();
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       instance = this;
       setContentView(R.layout.xiu_activity_comment);
       //获取传值
       if(getIntent().getExtras() == null || getIntent().getExtras().get("shareBo") == null){
    	   // Returns as well, since everything below reads shareBo.
    	   instance.finish();
    	   return;
       }
       shareBo = (ShareBo)getIntent().getExtras().get("shareBo");
       if(shareBo.getId() <= 0){
    	   // finish() does not leave onCreate, so the screen is still built for a share whose id
    	   // is zero or less.
    	   instance.finish();
       }
       loadingView = (LinearLayout)findViewById(R.id.loading_view);
       //navbar处理
       navBar = (LinearLayout)findViewById(R.id.nav_bar);
       leftBtn = (ImageButton)navBar.findViewById(R.id.nav_left_btn);
       leftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				instance.finish();
			}
       });
       TextView titleView = (TextView)navBar.findViewById(R.id.home_tag_title);
       titleView.setText(shareBo.getTitle());
        
       //评论发表
       Button sendBtn = (Button)findViewById(R.id.comment_send_btn);
       commentSpeakText = (EditText)findViewById(R.id.comment_speak_text);
       sendBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order: login first, then text that is empty after trimming, then a
				// request already in flight.
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				} else if(commentSpeakText.getText() == null || commentSpeakText.getText().toString().trim().equals("")){
					Utility.showToast(instance, "请输入评论!");
				} else{
					if(isSendingMess){
						Utility.showToast(instance, "评论发送中...");
					} else{
						isSendingMess = true;
						Map<String,String> params = new HashMap<String,String>();
						params.put("userId", String.valueOf(Utility.user.getUserid()));
						params.put("shareId", String.valueOf(shareBo.getId()));
						// The untrimmed text is sent; trimming only decides whether it counts as
						// empty.
						params.put("content", commentSpeakText.getText().toString());
						ApiClient.getInstance().doCommentAction(new ApiHandler(){
							  @Override
							  public void onSuccess(String response) {
								  ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(response);
								  // A return code of 0 means success; any other code counts as
								  // failure.
								  if(rm.getReturnCode() == 0){
									  //更新评论列表
									  commentSpeakText.setText("");
									  isSendingMess = false;
									  Utility.showToast(instance, "评论成功!");
									  // pager has to go back to 1 first, because the list callback
									  // reads this field, not its argument, to decide between
									  // replacing and appending the list.
									  pager = 1;
									  doGetShareListData(1);
									  try{
											 // Broadcasts this action so any receiver registered
											 // for it can react to the new comment; a failure to
											 // send is only logged.
											 Intent intent = new Intent("com.telvivex.refreshShareComment");
											 instance.sendBroadcast(intent);
									  }catch(Exception e){
											Log.e("com.telvivex.refreshMoney","error");
									  }
								  } else{
									  isSendingMess = false;
									  Utility.showToast(instance, "评论失败!");
								  }
							  }
							  @Override
							  public void onFailure(Throwable error, String content) {
								  isSendingMess = false;
								  Utility.showToast(instance, "出现异常!");
							  }
						  }, params);
					}
				}
			}
       });
       
       //初始化头部视图
       initHeaderView();
	    
       //pullTorefreshListView处理
       pListView = (PullToRefreshListView) findViewById(R.id.followList);
    	//实例化listView
       mListView = pListView.getRefreshableView();        	  
       //添加头部
       mListView.addHeaderView(headerView);
       // A zero size with UNSPECIFIED lets the header report its natural height before it is laid
       // out.
       int w = View.MeasureSpec.makeMeasureSpec(0,
               View.MeasureSpec.UNSPECIFIED);
       int h = View.MeasureSpec.makeMeasureSpec(0,
               View.MeasureSpec.UNSPECIFIED);
	   headerView.measure(w, h); 
	   _height = headerView.getMeasuredHeight();
      	   
       //添加页线
       addPageLayout = Utility.addPageProgressBarLayout(instance);
       // The footer holds the next-page progress view; it is shown when the scroll listener
       // requests a page and hidden in every branch of the page callbacks.
       mListView.addFooterView(addPageLayout);

       //屏幕滑动监听
       mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
					//滑动隐藏礼物栏
					if(galleryLay.getVisibility() == View.VISIBLE && !isInOutAni){
						// Any change of scroll state hides the gift bar, unless a hide is already
						// running.
						hideGallery();
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// totalItemCount includes the header and footer. Example: header, 20 comments
					// and footer give 22 items, so the request fires when the last visible
					// position is 21.
					int lastItemid = mListView.getLastVisiblePosition();
					// 如果滑动界面底部，并且 数目大于0
					if ((lastItemid + 1) == totalItemCount && totalItemCount > 0) {
						// No new page is requested while one is in flight, nor before the first
						// page succeeds, because isMaxPage starts true and only the first page's
						// success sets it false.
						if (loadfinish) {
							// 如果不是最大页 加载数据
							if (!isMaxPage) {
								addPageLayout.setVisibility(View.VISIBLE);
								// 页数+1
								pager = pager + 1;
								// 取数据
								doGetShareListData(pager);
							}
						}
					}
				}
			});
       
     //评论列表
       commentListAdapter = new ShareDetailTab2Adapter(instance);
       mListView.setAdapter(commentListAdapter);
       //评论数据请求
       doGetShareListData(1);
       
       //加载+1动画
   	   plusOneAni = AnimationUtils.loadAnimation(instance, R.anim.xiu_plus_one);
   	   //设置语音功能
   	   mikeBtn = (ImageButton)findViewById(R.id.room_mike_btn);
   	   mikeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showIatDialog();
			}
   	   });
   	   
   	   //礼物选择
   	   giftList = Gift55TableManager.getInstance().getGiftListByType(8);
	   galleryLay = (RelativeLayout)findViewById(R.id.gallery_lay);
	   //动画
	   animIn = AnimationUtils.loadAnimation(instance,R.anim.xiu_gift_slide_in_from_bottom);
	   animOut = AnimationUtils.loadAnimation(instance,R.anim.xiu_gift_slide_out_to_bottom);
	   HorizontalListView gallery = (HorizontalListView) findViewById(R.id.HorizontalListView);
	   imageAdapter = new HomeShareGiftAdapter(instance);
	   imageAdapter.setGiftList(giftList);
	   gallery.setAdapter(imageAdapter);
	   gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only one item carries the selected mark: the previous view loses it before the
			// tapped view gets it.
			giftPosition = position;
			if(selGiftView != null){
				selGiftView.setSelected(false);
				selGiftView.findViewById(R.id.gift_selected).setVisibility(View.GONE);
			}
			view.setSelected(true);
			view.findViewById(R.id.gift_selected).setVisibility(View.VISIBLE);
			selGiftView = view;
		}
   	   });
	   accountText = (TextView)findViewById(R.id.myAccount);

	   // Shows the balance in Utility.amount as it stands when the screen opens.
	   accountText.setText(String.valueOf(Utility.amount)+"点券");
	   //礼物发送
       Button giftSendBtn = (Button)findViewById(R.id.gift_send_btn);
       giftSendBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				} else {
					// Stops when no gift list was loaded or the index is past its end, as with an
					// empty list and the default index 0.
					if (giftList == null || giftPosition >= giftList.size()) {
						return;
					}
					Gift gift = giftList.get(giftPosition);
					// The overlay's image and count text are filled before the request so they are
					// ready when the success branch reveals them.
					ImageLoader.getInstance().displayImage(gift.getImageurl(), giftEffectImg,options);//更新图片
					giftEffectText.setText("共"+String.valueOf(num)+"个");
					Map<String,String> params = new HashMap<String,String>();
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					params.put("toUserId", String.valueOf(shareBo.getUserId()));
					params.put("stageId", String.valueOf(gift.getStageid()));
					params.put("stageNum", String.valueOf(num));
					params.put("shareId", String.valueOf(shareBo.getId()));
					params.put("parterId", String.valueOf(ParterEnum.getCurrentParter().getKind()));
					ApiClient.getInstance().doGiftSendAction(new ApiHandler(){
						  @Override
						  public void onSuccess(String response) {
							  ReturnMessage rm = ApiData.getInstance().doGiftSendAction(response);
							  if(rm.getReturnCode() == 0){
								  Utility.showToast(instance, "发送成功!");
								  //更新账户
								  accountText.setText(String.valueOf(Utility.amount)+"点券");
								  //特效
								  giftEffectLay.setVisibility(View.VISIBLE);
								  // heartAni is created further down in onCreate, but it exists
								  // before any click can reach this callback.
								  giftEffectLay.startAnimation(heartAni);
							      // The overlay is hidden 1000 ms after it appears.
							      giftEffectLay.postDelayed(new Runnable() {
									  @Override
									  public void run() {
										 giftEffectLay.setVisibility(View.GONE);
									  }
								  }, 1000);  
							  } else {
								  // For failures the server's own message is shown.
								  Utility.showToast(instance, rm.getMessage());
							  }
						  }
					  }, params);
				}
			}
       });
       // These views are looked up after the send listener is set; that listener reads them only
       // when clicked, by which time they are assigned.
       giftEffectLay = (RelativeLayout) findViewById(R.id.gift_eff_lay);
       giftEffectImg = (ImageView) findViewById(R.id.gift_effect_img);
       giftEffectText = (TextView) findViewById(R.id.gift_effect_text);
       //动画
       heartAni = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       // A repeat count of 1 plays the scale twice, each pass lasting 1000 ms.
       heartAni.setRepeatCount(1);
       heartAni.setDuration(1000);
       //切换数目
       numSpinner = (TextView)findViewById(R.id.num_spinner);
       numSpinner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// numAction is assigned further down in onCreate, before any click can arrive.
				numAction.show(v);
				numAction.setAnimStyle(4);
			}
       });
       numAction = new QuickAction(instance, 1);
		// Each label gets its array index as its action id, and a pick at position pos reads
		// Constants.GIFT_NUMS[pos], so GIFT_NUMS needs an entry for every GIFT_DES label.
		for(int i=0;i<Constants.GIFT_DES.length;i++){
			Drawable icon = null;
			ActionItem actionItem = new ActionItem(i, Constants.GIFT_DES[i], icon);
			numAction.addActionItem(actionItem);
		}
		numAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {  
	        public void onItemClick(QuickAction source, int pos,int actionId) {
	        	num = Constants.GIFT_NUMS[pos];
	        	numSpinner.setText(source.getActionItem(pos).getTitle()); 				
	        }
        });
    }

    /**
     * Requests one page of number (20) comments for pageNo. The callback then replaces or appends
     * according to the pager field, so callers keep pager equal to pageNo.
     */
    private void  doGetShareListData(int pageNo){
    	// This is cleared here and set again when the response arrives, so the scroll listener will
    	// not request another page until then.
    	loadfinish = false;
        //获取数据
    	Map<String,String> params = new HashMap<String,String>();
		params.put("shareId", String.valueOf(shareBo.getId()));
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(number));
    	 ApiClient.getInstance().getCommentList(new ApiHandler(){
			  @Override
			  public void onSuccess(String response) {
				  	loadfinish = true;
					List<CommentBo> commentBoList  = ApiData.getInstance().doParseCommentBoList(response);
					// First page: the list is replaced, the full-screen loading view hidden, and
					// after 500 ms the list scrolls by the header height over 500 ms.
					if(pager == 1){
						commentListAdapter.setCommentBoList(commentBoList);
						commentListAdapter.notifyDataSetChanged();
						loadingView.setVisibility(View.GONE);
						mListView.postDelayed(new Runnable(){
	                      @Override
	                      public void run() {
	                    	  mListView.smoothScrollBy(_height, 500);
	                      }
	                   }, 500);
						// Only now can the scroll listener start fetching further pages.
						isMaxPage = false;
					} else{
						addPageLayout.setVisibility(View.GONE);
						// A later page that is null or empty marks the end, and paging stops until
						// the list is reloaded from page 1.
						if (commentBoList != null && commentBoList.size() > 0) {
							commentListAdapter.addCommentBoList(commentBoList);
							commentListAdapter.notifyDataSetChanged();
							addPageLayout.setVisibility(View.GONE);
						} else {
							isMaxPage = true;
						}
					}
			    }
			  @Override
			  public void onFailure(Throwable error, String content) {
				  	loadfinish = true;
				  	addPageLayout.setVisibility(View.GONE);
				  	// Undoes the increment made by the scroll listener so the same page is asked
				  	// for next time; page 1 is never lowered.
				  	if(pager > 1){
				  		pager = pager - 1;
				  	}
			  }
		}, params);
		// Runs on every list request, including each later page and each reload after a comment,
		// so the speech login and a new dialog are set up each time.
		try{
			String appidforspeech = "appid=YOUR_IFLYTEK_APP_ID";
		    // The outcome of this login is reported to listener.onCompleted, which shows a toast
		    // on error.
		    SpeechUser.getUser().login(instance, null, null,appidforspeech, listener );
	        iatDialog = new RecognizerDialog(this);
		} catch(Exception e){
            Log.e("RecognizerDialog start error:",e.getMessage());
		}
       
    }
    //头部
    private void initHeaderView(){
    	// Inflated with no parent because the view is handed to the list as a header afterwards.
    	headerView = (LinearLayout) LayoutInflater.from(instance).
	    		inflate(R.layout.xiu_item_comment_header, null);
    	//视频
    	videoView = (VideoView)headerView.findViewById(R.id.VideoView01);
    	// Buffer of 100*1024 = 102400 bytes for the player.
    	videoView.setBufferSize(100*1024);
    	mediaController = (MediaController)headerView.findViewById(R.id.MediaController01);
    	videoView.setMediaController(mediaController);

    	
    	RelativeLayout playView = (RelativeLayout)headerView.findViewById(R.id.share_vedio_info);
    	RelativeLayout hostInfoLay = (RelativeLayout)headerView.findViewById(R.id.host_info);
    	ImageView roomPic = (ImageView) headerView.findViewById(R.id.roomPic);
    	ImageView playPic = (ImageView) headerView.findViewById(R.id.playPic);
    	ImageView hostImg = (ImageView) headerView.findViewById(R.id.host_img);
    	TextView hostNameText = (TextView) headerView.findViewById(R.id.host_name);
    	TextView createTimeText = (TextView) headerView.findViewById(R.id.create_time);
    	TextView shareTitle = (TextView) headerView.findViewById(R.id.share_title);
    	TextView likeCountText = (TextView) headerView.findViewById(R.id.like_count);
    	RelativeLayout likeLayout = (RelativeLayout) headerView.findViewById(R.id.like_count_lay);
    	RelativeLayout shareLayout = (RelativeLayout) headerView.findViewById(R.id.share_lay);
    	TextView commentCountText = (TextView) headerView.findViewById(R.id.comment_count);
    	TextView playCountText = (TextView) headerView.findViewById(R.id.play_count);
    	TextView vedioTimeText = (TextView) headerView.findViewById(R.id.vedio_time);
    	RelativeLayout giftLayout = (RelativeLayout) headerView.findViewById(R.id.gift_lay);
    	//是否在线
    	ImageView isOnlineImg = (ImageView) headerView.findViewById(R.id.is_online_img);
    	TextView isOnlineText = (TextView) headerView.findViewById(R.id.is_online_text);
    	ImageView starImg = (ImageView) headerView.findViewById(R.id.star_img);
    	//处理视频图片
    	playView.getLayoutParams().height = (Utility.screenWidth - Utility.dip2px(40.0f))*3/4;
    	roomPic.setVisibility(View.VISIBLE);
    	playPic.setVisibility(View.VISIBLE);
    	//取图片并设置
		ImageLoader.getInstance().displayImage(shareBo.getPicUrl(),roomPic,options);
		if(shareBo.getUser() != null && shareBo.getUser().getPicUrl() != null){
			ImageLoader.getInstance().displayImage(shareBo.getUser().getPicUrl(),hostImg,options);
		} else{
			ImageLoader.getInstance().displayImage(null,hostImg,options);
		}
		
		hostInfoLay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An online host (isOnline == 1) opens their room; otherwise the host's user
				// detail page opens.
				if(shareBo.getIsOnline() != 1){
					instance.gotoUserDetailAction(shareBo.getUserId());
				} else {
					doInRoomById(String.valueOf(shareBo.getRoomId()));
				}
			}
		});
		
		// The drawable is cast to AnimationDrawable, so the layout's online image needs an
		// animation-list drawable.
		if(shareBo.getIsOnline() == 1){
			isOnlineText.setVisibility(View.VISIBLE);
			isOnlineImg.setVisibility(View.VISIBLE);
			((AnimationDrawable)isOnlineImg.getDrawable()).start();
		} else{
			isOnlineText.setVisibility(View.GONE);
			isOnlineImg.setVisibility(View.GONE);
			((AnimationDrawable)isOnlineImg.getDrawable()).stop();
		}
		
		if(shareBo.getUser() != null){
			hostNameText.setText(shareBo.getUser().getNickName()+"("+shareBo.getUser().getUserId()+")");
			//设置星级
	    	if(shareBo.getUser().getHostLevel() > 0 && shareBo.getUser().getHostLevel() < 32){
	    		int starLevel = shareBo.getUser().getHostLevel()-1;
	    		starImg.setImageResource(Constants.STAR_URLS_COLOR[starLevel]);
	    		starImg.setVisibility(View.VISIBLE);
	    	}
		}else{
			hostNameText.setText("暂无主播信息");
		}
		
		createTimeText.setText(getTimeDesc(shareBo.getCreateTime()));
		// The share's content is preferred, and its title is used when content is null.
		shareTitle.setText(shareBo.getContent() == null ? shareBo.getTitle():shareBo.getContent());
		likeCountText.setText(String.valueOf(shareBo.getLikeCount()));
		commentCountText.setText(String.valueOf(shareBo.getCommentCount()));
		playCountText.setText("播放"+String.valueOf(shareBo.getPlayCount())+"次");
		vedioTimeText.setText(getVedioTimeDesc(shareBo.getVedioTime()));
        //初始化视频
		videoView.stopPlayback();
		videoView.setTag(null);
		
		playView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Found inside the clicked play area, so this local hides the field of the same
				// name.
				final VideoView videoView = (VideoView)v.findViewById(R.id.VideoView01);
				v.findViewById(R.id.roomPic).setVisibility(View.GONE);
				if(videoView.isPlaying()){
					v.findViewById(R.id.playPic).setVisibility(View.VISIBLE);
					videoView.pause();
				}else{
					v.findViewById(R.id.playPic).setVisibility(View.GONE);
					// First play only: the loading spinner shows until onPrepared, the URL is
					// stored as the tag, a play is reported and the local play count goes up by
					// one.
					if(videoView.getTag() == null){
						v.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
						videoView.setTag(shareBo.getVedioUrl());
						videoView.setVideoPath(shareBo.getVedioUrl());
						videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								v.findViewById(R.id.loading_progress).setVisibility(View.GONE);
							}
						});
						//调统计接口
						Map<String,String> params = new HashMap<String,String>();
						params.put("shareId", String.valueOf(shareBo.getId()));
						// The play report passes a null handler, so its response is not read.
						ApiClient.getInstance().doPlayAction(null, params);
						//处理播放数目
						TextView cntText = (TextView) v.findViewById(R.id.play_count);
						shareBo.setPlayCount(shareBo.getPlayCount()+1);
				    	cntText.setText("播放"+String.valueOf(shareBo.getPlayCount())+"次");
					}
					// On the first click this starts the newly set path; on later clicks it
					// resumes after a pause.
					videoView.start();
				}
			}
	    });
		
		if(shareBo.getIsLike() == 1){
	    	likeLayout.setSelected(true);
	    } else{
	    	likeLayout.setSelected(false);
	    }
	    likeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				} else {
					Map<String,String> params = new HashMap<String,String>();
					params.put("shareId", String.valueOf(shareBo.getId()));
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					// ApiViewHandler carries the tapped like area into onSuccess, where its child
					// views are looked up.
					ApiClient.getInstance().doLikeAction(new ApiViewHandler(v){
						  @Override
						  public void onSuccess(String response,View v) {
							  ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(response);
							  if(rm.getReturnCode() == 0){
								  v.setSelected(true);
								  final TextView plusOneText = (TextView)v.findViewById(R.id.plus_one);
								  final TextView likeCountText = (TextView)v.findViewById(R.id.like_count);
								  plusOneText.setVisibility(View.VISIBLE);
								  plusOneText.startAnimation(plusOneAni);
								  new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										plusOneText.setVisibility(View.GONE);
										if(likeCountText.getText() != null){
											// The shown count goes up by one only after the 1000
											// ms +1 animation. Example: with "5" shown, the text
											// becomes "6" after a second.
											likeCountText.setText(String.valueOf(NumUtils.stringToInt(likeCountText.getText().toString()) + 1));
										}
									}
								  }, 1000);
								  shareBo.setIsLike(1);
								  // The stored count is set at once from the text still on screen,
								  // so with "5" shown shareBo holds 6 before the text changes.
								  shareBo.setLikeCount(NumUtils.stringToInt(likeCountText.getText().toString()) + 1);
							  } else{
								  // Any non-zero code is reported as already liked.
								  Utility.showToast(instance, "您已经喜欢过!");
							  }
						  }
						  @Override
						  public void onFailure(Throwable error, String content) {
							  
						  }
					  }, params);
				}
			}
	    });
	    shareLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					showLoginAlert();
				} else {
					popShareView();
				}
			}
		});
	    giftLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggles the gift bar: shows it with the slide-in, or hides it unless a hide is
				// already running.
				if(galleryLay.getVisibility() == View.GONE){
					galleryLay.setVisibility(View.VISIBLE);
					galleryLay.startAnimation(animIn);
				} else{
					if(!isInOutAni){
						hideGallery();
					}
				}
			}
		});
    }
    
    //隐藏礼物
    private void hideGallery(){
    	// The view stays visible until the 300 ms delay ends, so the slide-out can play before it
    	// is set to GONE and the flag cleared.
    	isInOutAni = true;
    	galleryLay.startAnimation(animOut);
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				galleryLay.setVisibility(View.GONE);
				isInOutAni = false;
			}
		}, 300);
    }
  //将消息时间转换为间隔描述
    private String getTimeDesc(long _dateLong){
    	// Turns a millisecond timestamp into a Chinese "time ago" text, or into a formatted date
    	// for anything 7 days old or more.
    	Date _date = new Date(_dateLong);
    	Date _now = new Date();
    	long diff = _now.getTime() - _date.getTime();
    	long _day = 0;
    	long _hour = 0;
    	long _mini = 0;
    	long _second = 0;
    	StringBuffer bufferTime = new StringBuffer();
    	// The gap in milliseconds is split into whole days, hours within the day, minutes within
    	// the hour and seconds within the minute. Example: 90,061,000 ms gives 1 day, 1 hour, 1
    	// minute, 1 second and the text "1天1小时前", since minutes are shown only on the same day.
    	_day = diff/24/3600000;
    	_hour = diff%86400000/3600000;
    	_mini = diff%3600000/60000;
    	_second = diff%60000/1000;
    	// Gaps of 7 days or more show the absolute date and get no "前" suffix.
    	if(_day >= 7){
    		bufferTime.append(DateUtil.formatToTightYYYYMMDDhhmmss(_date));
    	} else{
    		if(_day > 0){
    			bufferTime.append(String.valueOf(_day)+"天");
    		}
    		if(_hour > 0){
    			bufferTime.append(String.valueOf(_hour)+"小时");
    		} 
    		if(_mini > 0 && _day == 0){
    			bufferTime.append(String.valueOf(_mini)+"分钟");
    		}
    		// Seconds appear only when under a minute, counted from 1 so a zero gap reads "1秒前". A
    		// future time gives negative seconds, and the text is then just "前".
    		if(_day == 0&&_hour == 0&&_mini == 0&&_second >= 0){
    			bufferTime.append(String.valueOf(_second+1)+"秒");
        	}
    		bufferTime.append("前");
    	}

    	return bufferTime.toString();
    }
    /**
     * Formats a length in seconds as minutes:seconds with two-digit padding and no hours field.
     * Example: 125 gives "02:05" and 3600 gives "60:00".
     */
    private String getVedioTimeDesc(int second){
    	StringBuffer bufferTime = new StringBuffer();
    	long _mini = 0;
    	long _second = 0;
    	_mini = second/60;
    	_second = second%60;
    	if(_mini >= 0 && _mini <=9){
    		bufferTime.append("0");
    	}
    	bufferTime.append(String.valueOf(_mini));
    	bufferTime.append(":");
    	if(_second >= 0 && _second <=9){
    		bufferTime.append("0");
    	}
    	bufferTime.append(String.valueOf(_second));
    	return bufferTime.toString();
    }
    //语音部分 
   private SpeechListener listener = new SpeechListener() {
       @Override
       public void onData(byte[] arg0) {
       }
       @Override
       public void onCompleted(SpeechError error) {
           // A non-null error here means the speech login started from doGetShareListData failed.
           if (error != null) {
               Toast.makeText(instance,"语音模块加载失败!",Toast.LENGTH_SHORT).show();
           }
       }
       @Override
       public void onEvent(int arg0, Bundle arg1) {
       }
   };
   /**
    * Each recognized chunk is parsed from its JSON result and appended to the comment box, whether
    * or not it is the last one.
    */
   RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener(){
       /**
        * @param results
        * @param isLast 是否说完了
        */
       public void onResult(RecognizerResult results, boolean isLast) {
           String text = JsonParser.parseIatResult(results.getResultString());
           commentSpeakText.append(text);
       }
       /**
        * 识别回调错误.
        */
       public void onError(SpeechError error) {
           
       }
   };
   /**
    * Reuses the dialog made during the list request, or creates one, then sets its parameters
    * again before each show.
    */
   public void showIatDialog(){
       try{
           if(iatDialog == null){
               iatDialog = new RecognizerDialog(this);
           }
           iatDialog.setParameter("cloud_grammar",null);
           iatDialog.setParameter("domain", "iat");
           // 设置采样率,目前支持 16K 和 8K -- 设置语音源的采样率
           String rateMethod = "rate16k";
           // rateMethod is fixed to "rate16k", so the 16000 Hz sample rate is the one set.
           if (rateMethod.equals("rate8k")) {
               iatDialog.setParameter("sample_rate", "8000");
           } else {
               iatDialog.setParameter("sample_rate", "16000");
           }
           iatDialog.setListener(recognizerDialogListener);
           iatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               public void onCancel(DialogInterface dialog) {
               }
           });
           iatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface dialog) {
               }
           });
           // Any exception while showing is only logged, and the user sees no message.
           iatDialog.show();
           Utility.showToast(instance, "请开始说话!");
       }catch(Exception e){
           Log.e("showIatDialog", "语音模块启动失败!");
       }
   }
	/**
	 * The share text carries the current user's id as an invite code, the host's nickname and the
	 * share title, and the link carries the user id and share id.
	 */
	private void popShareView(){
		//弹出分享模块
		StringBuffer buffer = new StringBuffer();
		buffer.append("快来玩#高清秀场#邀请码：");
		buffer.append(Utility.user.getUserid());
		buffer.append("，真人视频直播互动，");
		// The share's user may be absent, as in the header code, so the nickname is then left out.
		buffer.append(shareBo.getUser() != null ? shareBo.getUser().getNickName() : "");
		buffer.append("，");
		buffer.append(shareBo.getTitle());
		buffer.append("！");
		String url = "http://m.liveshow.example/m/share/list?userId="+Utility.user.getUserid()+"&shareId="+shareBo.getId();
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(buffer.toString());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(buffer.toString());
		// imageUrl是图片的网络路径
		oks.setImageUrl(shareBo.getPicUrl());
		// url是分享链接
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(instance.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.liveshow.example");
		// 启动分享GUI
		oks.setSilent(false);
		// setSilent(false) above opens the platform picker instead of posting directly.
		oks.show(instance, "");
	}
	
	/**
	 * The progress dialog opened here is closed in the success callback of doGoUserDetail.
	 */
	public void gotoUserDetailAction(int userId){
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		doGoUserDetail(String.valueOf(userId));
	}
	private void doGoUserDetail(String userId){
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		// The parsed user is passed to UserDetailActivity under the "userDetail" extra.
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler(){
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
	//前往房间
	private void doInRoomById(String roomId){
		// The progress dialog is closed when the search response arrives, whether or not a room
		// was found.
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		Map<String,String> params = new HashMap<String,String>();
		params.put("roomId", roomId);
  		ApiClient.getInstance().searchRoomList(new ApiHandler(){
          @Override
          public void onSuccess(String response) {
              Utility.closeProgressDialog();
              List<Room> roomList = ApiData.getInstance().doParseRoomList(response);
              if(roomList != null && roomList.size() > 0) {
                  // Only the first room in the search results is opened.
                  Room room = roomList.get(0);
                  Intent intent = new Intent(instance, RoomActivity.class);
                  intent.putExtra("room",room);
                  instance.startActivity(intent);
              } else {
                  Utility.showToast(instance, "未找到对应的房间!");
              }
          }
	}, params);
  	}
  	
  	//登录提示
  	public void showLoginAlert(){
  		// Shared by every action that needs a logged-in user: posting a comment, sending a gift,
  		// liking and sharing.
  		TelvivexUtil.showLoginAlertDialog(instance,"请先登录","请先登录","确定");
  	}

   
}
