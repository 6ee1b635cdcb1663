/*
 * Binds a list of ShareBo records to recycled row views, caching each row's child views in a
 * ViewHolder stored as the row's tag. Each bind fills in the cover image, host avatar, name and
 * star, the online animation, the counts, the duration and up to three comment previews, and
 * attaches click listeners that go to HomeBaseActivity or the HomeShareViewCallback. A single
 * VideoView is shared by all rows: Utility keeps it behind a soft reference and moves it into
 * whichever row is tapped. Utility.appendPos records which position hosts it, and
 * Utility.sharePlayHistory keeps each video URL's playback offset when the player leaves a row.
 * Likes and plays are reported through ApiClient and also written back onto the ShareBo, so a
 * later rebind shows the new numbers.
 */
package com.telvivex.sdk.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.R;
import com.telvivex.sdk.bo.CommentBo;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.common.AdapterCallbackListener;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.data.ApiViewHandler;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.DateUtil;
import com.telvivex.sdk.util.NumUtils;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeShareViewAdapter extends BaseAdapter {

	/**
	 * Serves as the context for inflation, animation loading and the VideoView, and as the target
	 * for navigation (user detail, room entry, comments) and the login prompt.
	 */
	private HomeBaseActivity instance;
	/**
	 * getCount and getView index into this list by position; setShareBoList swaps in the caller's
	 * list object itself, so later appends change that same object.
	 */
	private List<ShareBo> shareBoList = new ArrayList<ShareBo>();
	/**
	 * Uses one placeholder drawable for the loading, empty-URI and failure cases, for both the
	 * cover and the avatar; RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
	 */
	DisplayImageOptions options;
	/**
	 * Loaded once and shared by every row's "+1" label.
	 */
	private Animation plusOneAni;
	/**
	 * Receives the share and gift taps with the tapped ShareBo.
	 */
	private AdapterCallbackListener.HomeShareViewCallback  callback;
	
	public HomeShareViewAdapter(HomeBaseActivity instance,AdapterCallbackListener.HomeShareViewCallback callbackLis) {
		super();
		this.instance = instance;
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.xiu_room_default_bg) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.xiu_room_default_bg)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.xiu_room_default_bg) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.build();// 构建完成
		this.plusOneAni = AnimationUtils.loadAnimation(instance, R.anim.xiu_plus_one);
		this.callback = callbackLis;
	}
	
	/**
	 * Initializes Vitamio off the main thread, using the raw resource found by name at run time;
	 * getIdentifier returns 0 when no resource of that name exists.
	 */
	private class initVedioDecode extends AsyncTask<Object, Object, Boolean> {  
		
        @Override  
        protected Boolean doInBackground(Object... params) {  
        	return Vitamio.initialize(instance, instance.getResources().getIdentifier("libarm", "raw", instance.getPackageName()));  
        }  
  
    }  
	
	public int getCount() {
		return shareBoList.size();
	}

	/**
	 * Returns the boxed position, not the ShareBo, so callers that need the record read it through
	 * getShareBoList().get(position).
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every view state and listener is set again on each call, because a recycled convertView
	 * still carries the previous row's visibility, selection and listeners.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with a null parent means the layout root's own layout params are not
			// applied.
			convertView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu_item_home_share, null);
			viewHolder = new ViewHolder();
			viewHolder.mediaController = (MediaController) convertView.findViewById(R.id.MediaController01);
			viewHolder.playView = (RelativeLayout) convertView.findViewById(R.id.share_vedio_info);
			viewHolder.hostInfoLay =  (RelativeLayout) convertView.findViewById(R.id.host_info);
			viewHolder.roomPic = (ImageView) convertView.findViewById(R.id.roomPic);
			viewHolder.playPic = (ImageView) convertView.findViewById(R.id.playPic);
			viewHolder.hostImg = (ImageView) convertView.findViewById(R.id.host_img);
			viewHolder.hostNameText = (TextView)convertView.findViewById(R.id.host_name);
			viewHolder.createTimeText = (TextView)convertView.findViewById(R.id.create_time);
			viewHolder.shareTitle = (TextView)convertView.findViewById(R.id.share_title);
			viewHolder.likeCountText = (TextView)convertView.findViewById(R.id.like_count);
			viewHolder.plusOneText = (TextView)convertView.findViewById(R.id.plus_one);
			viewHolder.likeLayout = (RelativeLayout)convertView.findViewById(R.id.like_count_lay);
			viewHolder.shareLayout = (RelativeLayout)convertView.findViewById(R.id.share_lay);
			viewHolder.commentCountText = (TextView)convertView.findViewById(R.id.comment_count);
			viewHolder.commentCountLayout = (RelativeLayout)convertView.findViewById(R.id.comment_count_lay);
			viewHolder.giftLayout = (RelativeLayout)convertView.findViewById(R.id.gift_lay);
			viewHolder.playCountText  = (TextView)convertView.findViewById(R.id.play_count);
			viewHolder.vedioTimeText = (TextView)convertView.findViewById(R.id.vedio_time);
			viewHolder.starImg = (ImageView) convertView.findViewById(R.id.star_img);
			viewHolder.isOnlineImg = (ImageView) convertView.findViewById(R.id.is_online_img);
			viewHolder.isOnlineText = (TextView)convertView.findViewById(R.id.is_online_text);
			viewHolder.commentInfo= (RelativeLayout)convertView.findViewById(R.id.share_comment_info);
			viewHolder.commentName1 = (TextView)convertView.findViewById(R.id.comment_name_1);
			viewHolder.commentText1 = (TextView)convertView.findViewById(R.id.comment_context_1);
			viewHolder.commentName2 = (TextView)convertView.findViewById(R.id.comment_name_2);
			viewHolder.commentText2 = (TextView)convertView.findViewById(R.id.comment_context_2);
			viewHolder.commentName3 = (TextView)convertView.findViewById(R.id.comment_name_3);
			viewHolder.commentText3 = (TextView)convertView.findViewById(R.id.comment_context_3);
			viewHolder.commentInfo1 = (LinearLayout)convertView.findViewById(R.id.comment_info_1);
			viewHolder.commentInfo2 = (LinearLayout)convertView.findViewById(R.id.comment_info_2);
			viewHolder.commentInfo3 = (LinearLayout)convertView.findViewById(R.id.comment_info_3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position must be within shareBoList; the listeners below capture this bo and position,
		// so each tap acts on the row's current record.
		final ShareBo bo = shareBoList.get(position);
		final ViewHolder holder  = viewHolder;
		
		// An online host (isOnline == 1) opens their room, built with only hasDetail and the room
		// id; any other value opens the user's detail page.
		holder.hostInfoLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   if(bo.getIsOnline() != 1){
				   instance.gotoUserDetailAction(bo.getUserId());
			   }else{
				    Room room = new Room();
				    room.setHasDetail(1);
				    room.setRoomid(bo.getRoomId());
					instance.doRoomInAction(room);
				   
			   }
			}
		});
		
		// Sizes the player area in pixels to a 4:3 ratio of the screen width minus 40dp; e.g. 1080
		// px width with 40dp = 120 px gives (960)*3/4 = 720 px.
		holder.playView.getLayoutParams().height = (Utility.screenWidth - Utility.dip2px(40))*3/4;
		// Restores the cover and the play icon, which playback may have hidden in a recycled row.
		holder.roomPic.setVisibility(View.VISIBLE);
		holder.playPic.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(bo.getPicUrl(), holder.roomPic, options);
		
		if(bo.getUser() != null && bo.getUser().getPicUrl() != null){
			ImageLoader.getInstance().displayImage(bo.getUser().getPicUrl(), holder.hostImg, options);
		}else{
			// Passing null makes the loader show the empty-URI placeholder, which also replaces a
			// stale avatar from a recycled row.
			ImageLoader.getInstance().displayImage(null, holder.hostImg, options);
		}
		
		if(bo.getIsOnline() == 1){
			holder.isOnlineText.setVisibility(View.VISIBLE);
			holder.isOnlineImg.setVisibility(View.VISIBLE);
			// Casts on the assumption that the ImageView's drawable is an AnimationDrawable; the
			// else branch stops it so a recycled row does not keep animating while hidden.
			AnimationDrawable aniD = (AnimationDrawable) holder.isOnlineImg.getDrawable();
			aniD.start();
		}else{
			holder.isOnlineText.setVisibility(View.GONE);
			holder.isOnlineImg.setVisibility(View.GONE);
			AnimationDrawable aniD = (AnimationDrawable) holder.isOnlineImg.getDrawable();
			aniD.stop();
		}
		if(bo.getUser() != null){
			// Shown as nickname(userId).
			holder.hostNameText.setText(bo.getUser().getNickName(  )+"("+bo.getUser().getUserId()+")");
			if(bo.getUser().getHostLevel() > 0 && bo.getUser().getHostLevel() < 32){
				// Host levels 1 to 31 map to indices 0 to 30; e.g. level 5 selects
				// STAR_URLS_COLOR[4].
				int starLevel = bo.getUser().getHostLevel() -1;
				holder.starImg.setImageResource(Constants.STAR_URLS_COLOR[starLevel]);
				holder.starImg.setVisibility(View.VISIBLE);
			}
		}else{
			holder.hostNameText.setText("暂无主播信息");
			holder.starImg.setVisibility(View.GONE);
		}
		
		holder.createTimeText.setText(getTimeDesc(bo.getCreateTime()));
		holder.shareTitle.setText(bo.getTitle());
		holder.likeCountText.setText(String.valueOf(bo.getLikeCount()));
		holder.commentCountText.setText(String.valueOf(bo.getCommentCount()));
		holder.playCountText.setText("播放"+String.valueOf(bo.getPlayCount())+"次");
		holder.vedioTimeText.setText(getVedioTimeDesc(bo.getVedioTime()));
		
		// Shows as many comment previews as the list holds, capped at three; when at least one is
		// shown, the comment-count text gets a bottom arrow drawable pointing at the preview box.
		if(bo.getCommentList() ==null || bo.getCommentList().size() == 0){
			holder.commentInfo.setVisibility(View.GONE);
			holder.commentCountText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.xiu_share_action_btn2, 0, 0,0);
		}else if(bo.getCommentList().size() == 1){
			holder.commentCountText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.xiu_share_action_btn2, 0, 0,R.drawable.xiu_comment_toparrow);
			holder.commentInfo.setVisibility(View.VISIBLE);
			holder.commentInfo1.setVisibility(View.VISIBLE);
			holder.commentInfo2.setVisibility(View.GONE);
			holder.commentInfo3.setVisibility(View.GONE);
			CommentBo bo1 = bo.getCommentList().get(0);
			// A comment without a user shows only the separator before its text.
			if(bo1.getUser() !=null ){
				holder.commentName1.setText(bo1.getUser().getNickName()+"：");
			}else {
				holder.commentName1.setText("：");
			}
			
			holder.commentText1.setText(bo1.getContent());
		}else if(bo.getCommentList().size() == 2){
			holder.commentCountText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.xiu_share_action_btn2, 0, 0,R.drawable.xiu_comment_toparrow);
			holder.commentInfo.setVisibility(View.VISIBLE);
			holder.commentInfo1.setVisibility(View.VISIBLE);
			holder.commentInfo2.setVisibility(View.VISIBLE);
			holder.commentInfo3.setVisibility(View.GONE);
			CommentBo bo1 = bo.getCommentList().get(0);
			if(bo1.getUser() !=null ){
				holder.commentName1.setText(bo1.getUser().getNickName()+"：");
			}else {
				holder.commentName1.setText("：");
			}
			holder.commentText1.setText(bo1.getContent());
			CommentBo bo2 = bo.getCommentList().get(1);
			if(bo2.getUser() !=null ){
				holder.commentName2.setText(bo2.getUser().getNickName()+"：");
			}else {
				holder.commentName2.setText("：");
			}
			holder.commentText2.setText(bo2.getContent());
		}else {
			holder.commentCountText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.xiu_share_action_btn2, 0, 0,R.drawable.xiu_comment_toparrow);
			holder.commentInfo.setVisibility(View.VISIBLE);
			holder.commentInfo1.setVisibility(View.VISIBLE);
			holder.commentInfo2.setVisibility(View.VISIBLE);
			holder.commentInfo3.setVisibility(View.VISIBLE);
			CommentBo bo1 = bo.getCommentList().get(0);
			if(bo1.getUser() !=null ){
				holder.commentName1.setText(bo1.getUser().getNickName()+"：");
			}else {
				holder.commentName1.setText("：");
			}
			holder.commentText1.setText(bo1.getContent());
			CommentBo bo2 = bo.getCommentList().get(1);
			if(bo2.getUser() !=null ){
				holder.commentName2.setText(bo2.getUser().getNickName()+"：");
			}else {
				holder.commentName2.setText("：");
			}
			holder.commentText2.setText(bo2.getContent());
			CommentBo bo3 = bo.getCommentList().get(2);
			if(bo3.getUser() !=null ){
				holder.commentName3.setText(bo3.getUser().getNickName()+"：");
			}else {
				holder.commentName3.setText("：");
			}
			holder.commentText3.setText(bo3.getContent());
		}
		
		holder.playView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final RelativeLayout view = (RelativeLayout)v;
				// Utility.appendPos holds the position whose row currently hosts the shared
				// VideoView. When it matches and this row still holds the player, this tap toggles
				// play and pause in place rather than moving the player.
				if(Utility.appendPos == position && v.findViewById(R.id.VideoView01) != null){
					VideoView  videoView = (VideoView)v.findViewById(R.id.VideoView01);
					// In this branch the cover is hidden whether playback pauses or resumes; only
					// the play icon follows the paused state.
					v.findViewById(R.id.roomPic).setVisibility(View.GONE);
					if(videoView.isPlaying()){
						v.findViewById(R.id.playPic).setVisibility(View.VISIBLE);
						videoView.pause(); 
					}else {
						v.findViewById(R.id.playPic).setVisibility(View.GONE);
						// A null tag means no URL has been loaded into the player yet, so the
						// first load sets the URI and counts a play, while a tagged player just
						// resumes without counting.
						if(videoView.getTag() == null){
							videoView.setTag(bo.getVedioUrl());
							videoView.setVideoURI(Uri.parse(bo.getVedioUrl()));
							videoView.start(); 
							//视频播放统计接口
							Map<String, String> params = new HashMap<String, String>();
							params.put("shareId", String.valueOf(bo.getId()));
							// A null handler means the response of the play report is not used;
							// the count shown is bumped locally instead.
							ApiClient.getInstance().doPlayAction(null, params);
							TextView cntText = (TextView)v.findViewById(R.id.play_count);
							// Updating bo as well as the TextView keeps the new count when the row
							// is rebound.
							bo.setPlayCount(bo.getPlayCount() + 1);
							cntText.setText("播放"+String.valueOf(bo.getPlayCount())+"次");
						}else{
							videoView.start(); 
						}
					}
				}else {
					// The spinner stays visible until this player's onPrepared fires.
					view.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
					// Reuses the shared player while its soft reference still holds it; if none is
					// held, a new one is built with a transparent background, a 100 KiB buffer and
					// the VideoView01 id that the toggle branch looks up.
					VideoView  videoView = Utility.getCustomerVideo();
					if(videoView == null){
						videoView = new VideoView(instance);
						videoView.setBackgroundColor(instance.getResources().getColor(R.color.touming));
						videoView.setBufferSize(100*1024);
						videoView.setId(R.id.VideoView01);
					}
					// Attaches the tapped row's MediaController, since the player may come from
					// another row.
					videoView.setMediaController(holder.mediaController);
					// Stores a fresh soft reference so the next tap reuses this player; if memory
					// pressure clears it, a new player is built.
					Utility.setCustomerVideoView(new SoftReference<VideoView>(videoView));
					ViewGroup parent = (ViewGroup)videoView.getParent();
					// A View can have only one parent, so the player is detached from its previous
					// row first. That row's playback offset is saved under its URL tag, and its
					// cover and play icon are shown again.
					if(parent!=null){
						if(videoView.getTag() != null){
							Utility.sharePlayHistory.put(videoView.getTag().toString(), videoView.getCurrentPosition());
						}
						parent.findViewById(R.id.playPic).setVisibility(View.VISIBLE);
						parent.findViewById(R.id.roomPic).setVisibility(View.VISIBLE);
						parent.removeView(videoView);
					}
					videoView.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
						}
					});
					
					// Index 0 places the player beneath the row's other children, so the cover,
					// play icon and spinner are drawn over it.
					view.addView(videoView, 0);
					// Records the host position and the URL tag, so a second tap on this row takes
					// the toggle branch and a later move can save this video's offset.
					Utility.appendPos = position;
					Utility.isVideoViewAppend = true;
					videoView.setTag(bo.getVedioUrl());
					videoView.setVideoURI(Uri.parse(bo.getVedioUrl()));
					videoView.start(); 
					// Resumes from the offset saved when this URL's player last left a row.
					if(Utility.sharePlayHistory.get(bo.getVedioUrl()) != null){
						videoView.seekTo(Utility.sharePlayHistory.get(bo.getVedioUrl()));
					}
					v.findViewById(R.id.roomPic).setVisibility(View.GONE);
					v.findViewById(R.id.playPic).setVisibility(View.GONE);
					//视频播放统计接口
					Map<String, String> params = new HashMap<String, String>();
					params.put("shareId", String.valueOf(bo.getId()));
					ApiClient.getInstance().doPlayAction(null, params);
					TextView cntText = (TextView)v.findViewById(R.id.play_count);
					bo.setPlayCount(bo.getPlayCount() + 1);
					cntText.setText("播放"+String.valueOf(bo.getPlayCount())+"次");
				}
			}
		});
		//点赞接口
		if(bo.getIsLike() == 1){
			viewHolder.likeLayout.setSelected(true);
		}else{
			viewHolder.likeLayout.setSelected(false);
		}
		viewHolder.likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Liking requires login; a user who is not logged in gets the login alert and no
				// request is sent.
				if(!Utility.IS_LOGIN){
					instance.showLoginAlert();
				}else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("shareId", String.valueOf(bo.getId()));
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					ApiClient.getInstance().doLikeAction(new ApiViewHandler(v){

						@Override
						public void onSuccess(String response, View view) {
							ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(response);
							// Return code 0 means the like was accepted; any other code shows a
							// toast and leaves the counts unchanged.
							if(rm.getReturnCode() == 0) {
								view.setSelected(true);
								// Both labels are looked up under the view handed to onSuccess,
								// which the handler was built around.
								final TextView  plusOneText =  (TextView)view.findViewById(R.id.plus_one);
								final TextView likeCountText = (TextView)view.findViewById(R.id.like_count);
								plusOneText.setVisibility(View.VISIBLE);
								plusOneText.startAnimation(plusOneAni);
								// A Handler created here posts to the Looper of the thread running
								// onSuccess; after 1000 ms it hides the "+1" label and bumps the
								// visible count.
								Handler handler = new Handler(); //实例化Handler 
								handler.postDelayed(new Runnable(){ 
										public void run() { 
											plusOneText.setVisibility(View.GONE);
											if(likeCountText.getText() != null){
												likeCountText.setText(String.valueOf(NumUtils.stringToInt(likeCountText.getText().toString())+1));
											}
										} 
								}, 1000); 	
								bo.setIsLike(1);
								// The count is stored at once, computed from the text before the
								// delayed bump; e.g. text "7" stores 8 now, and the text reads "8"
								// one second later.
								bo.setLikeCount(NumUtils.stringToInt(likeCountText.getText().toString())+1);
							}else{
								Utility.showToast(instance, "您已经喜欢!");
							}
							
						}

						@Override
						public void onFailure(Throwable error, String content) {
						}
					}, params);
				}
			}
		});
		
		//分享点击事件
		viewHolder.shareLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sharing requires login, while the gift tap below goes to the callback
						// without a login check.
						if(!Utility.IS_LOGIN){
							instance.showLoginAlert();
						}else {
							callback.onSharePress(bo);
						}
					}
				});
		
		
		
		//评论点击
		viewHolder.commentCountLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comment-count button and the preview box both open the same comment screen
				// for this record.
				gotoCommentActivity(bo);
			}
		});
		
		viewHolder.commentInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoCommentActivity(bo);
			}
		});

		viewHolder.giftLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//礼品点击事件
				callback.onGiftSend(bo);
			}
		});

		
		return convertView;
	}
	
	private void gotoCommentActivity(ShareBo bo){
		instance.doCommentInAction(bo);
	}
	
	
	@SuppressWarnings("deprecation")
	private String getTimeDesc(long _dateLong){
		Date _date = new Date(_dateLong);
		Date _now = new Date();
		
		long diff = _now.getTime() - _date.getTime();
		StringBuffer bufferTime = new StringBuffer();
		long _day 	  = diff/24/60/60/1000;
		long _hour    = (diff % (24 * 60 * 60 * 1000))/(60 * 60 * 1000 );
		long _mini    = ((diff % (24 * 60 * 60 * 1000))%(60 * 60 * 1000 ))/(60 * 1000);
		long _second     = (((diff % (24 * 60 * 60 * 1000))%(60 * 60 * 1000 ))%(60 * 1000))/1000;
		if(_day >= 7){
			bufferTime.append(DateUtil.formatToTightYYYYMMDDhhmmss(_date));
		}else {
			if(_day > 0){
				bufferTime.append(String.valueOf(_day)+"天");
			}
			if(_hour > 0){
				bufferTime.append(String.valueOf(_hour)+"小时");
			}
			if(_mini > 0 && _day == 0 ){
				bufferTime.append(String.valueOf(_mini)+"分钟");
			}
			if(_day == 0 && _hour == 0 && _mini == 0 && _second >= 0){
				bufferTime.append(String.valueOf(_second+1)+"秒");
			}
			bufferTime.append("前");
		}
		return bufferTime.toString();
	}
	
	/**
	 * Formats seconds as zero-padded minutes:seconds with no hour field; e.g. 125 gives "02:05"
	 * and 3725 gives "62:05".
	 */
	private String getVedioTimeDesc( int second ){
		StringBuffer bufferTime = new StringBuffer();
		long _mini    = second/60;
		long _second     = ((second)%(60));
		if(_mini >= 0 && _mini <= 9){
			bufferTime.append("0");
		}
		bufferTime.append(String.valueOf(_mini));
		bufferTime.append(":");
		if(_second >= 0 && _second <= 9){
			bufferTime.append("0");
		}
		bufferTime.append(String.valueOf(_second));
		return bufferTime.toString();
	}

	/**
	 * Replaces the list reference; this adapter does not call notifyDataSetChanged itself.
	 */
	public void setShareBoList(List<ShareBo> shareBoList) {
		this.shareBoList = shareBoList;
	}
	
    /**
     * Null or empty input is ignored; otherwise the records are appended in order to the current
     * list object.
     */
    public void addShareBoList(List<ShareBo> shareBoList){
    	if(shareBoList != null && shareBoList.size() > 0){
    		this.shareBoList.addAll(shareBoList);
    	}
    }

	/**
	 * Returns the live list, not a copy, so changes made through it show up on the next bind.
	 */
	public List<ShareBo> getShareBoList() {
		return shareBoList;
	}
	
	/**
	 * Holds each row's child views, found once at inflation and read back from the row's tag on
	 * every later bind.
	 */
	static class ViewHolder {
		RelativeLayout playView;
		MediaController mediaController;
		RelativeLayout hostInfoLay;
		ImageView    roomPic;
		ImageView    playPic;
		ImageView    hostImg;
		TextView     hostNameText;
		TextView     createTimeText;
		TextView     shareTitle;
		TextView     likeCountText;
		TextView     plusOneText;
		RelativeLayout likeLayout;
		RelativeLayout shareLayout;
		TextView     commentCountText;
		RelativeLayout commentCountLayout;
		RelativeLayout giftLayout;
		TextView     playCountText;
		TextView     vedioTimeText;
		ImageView starImg;
		ImageView isOnlineImg;
		TextView isOnlineText;
		RelativeLayout commentInfo;
		TextView commentName1;
		TextView commentText1;
		TextView commentName2;
		TextView commentText2;
		LinearLayout  commentInfo1;
		LinearLayout commentInfo2;
		LinearLayout commentInfo3;
		TextView commentName3;
		TextView commentText3;
		ApiHandler likeHandler;
	}

}
