package com.telvivex.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.TianGe9158.AVModule;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.TsIpAndPort;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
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
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.sqllite.RoomTableManager;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoomBaseActivity extends FragmentActivity implements MoreTabClick,BoxInterface,EggInterface,GiftInterface,SocketInterface,
	UserListInterface,AttOnlineInterface,FaceInterface,SnsShareInterface,StopInterface{

	
	protected Room _room;
	
	protected RoomBaseActivity instance;
	
	private Boolean isXiuchang=true;
	
	
	private LinearLayout actionBars;
	private RelativeLayout fastGIftLay,starGiftLay;
	private Boolean isFulllScreen=false;
	private Timer m_Timer = new Timer();
	private static AVModule aVModule;  
	private static List<TsIpAndPort> tsIpAndPortList=new ArrayList<TsIpAndPort>();
	private static int tsIndex=0;
	
	private ImageView hostImg,hostRichImg,roomHeartImg;
	private TextView managerNameView,roomHeartText,managerIdView;
	
	private ImageSwitcher imageSwitcher;
	private Timer albumTimer=null;
	private User managerDetail;
	
	private Animation ani1,ani2,ani3,ani4;
	
	private AttOnlineFragment attOnlineFragment=null;
	
	private RoomUserListHandler userListHandler;
	
	private int __hasVedio=0;
	private int __maiIndex=0;
	private SparseArray<UserInfoEx> mikeUserInfo=new SparseArray<UserInfoEx>();
	private List<Gift> starGiftList=new ArrayList<Gift>();
	
	private List<String> flipMessList=new ArrayList<String>();
	private Timer flip_Timer=null;
	private HorizontalScrollView flyView;
	private TextView flyText;
	
	private View coverView;
	
	
	private void showActionBar(){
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
	
	private void doWithNetRate(){
		// A cancelled Timer cannot be scheduled again, so a new one is created each time the
		// monitoring restarts.
		m_Timer.cancel();
		m_Timer = new Timer();
		m_Timer.schedule(new MyTask(), 5000, 5000);
	}
	
	private void changeTsInfo(){
		if(tsIpAndPortList==null || tsIpAndPortList.size()==0 ){
			return;
		}
		// The index keeps growing after each switch, so it wraps back to the start of the list.
		// With 3 servers, index 4 becomes 1.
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
			// Code 106 asks the handler to reconnect to this ip and port. The index then moves on,
			// so the next switch tries the next server.
			getHandler().sendMessage(msg);
			tsIndex++;
		}
	}
	
	
	
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			timerCount++;
			int rate = aVModule.GetNetRate();
			// Only the low byte of the rate value is kept as the down rate.
			int down_rate=rate & (255);
			// Samples go into three slots in rotation, so the check below looks at the last three
			// 5-second readings.
			rateMiss[timerCount % 3] = down_rate;			
			// The server is switched only when all three recent readings exceed 10, so one bad
			// sample does not cause a switch.
			if (rateMiss[0]>10 && rateMiss[1]>10 && rateMiss[2]>10) {
				changeTsInfo();
			}
		}
	}
	
	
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
					// A star level of 1 or lower, including 0, uses the first image, so the index
					// never goes negative.
					hostImg.setImageResource(Constants.STAR_URLS_COLOR[(managerDetail.getStarlevel()-1)>0 ?(managerDetail.getStarlevel()-1 ):0]);
					
					// The album slideshow shows only when the room's online flag is not 1.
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
	 * Animations are loaded on every call. The slideshow starts only when the user has at least
	 * one profile image.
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
	
	private void startAlbumTimer(){
		if(albumTimer !=null){
			albumTimer.cancel();
		}
		albumTimer=new Timer();
		// The first image shows at once, then a new one every 4 s. Any earlier timer is cancelled
		// first so only one slideshow runs.
		albumTimer.schedule(new AlbumTask(),0,4000);
	}
	
	private void refreshAttentImg(){
		// The UI update is posted to the main thread so this method can be called from other
		// threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The entry for the current mike index is read as is. The host fields are
				// overwritten only when the room is not a xiuchang room.
				UserInfoEx mikeInfo = mikeUserInfo.get(__maiIndex);
				if(!isXiuchang){
					managerNameView.setText(mikeInfo.m_nUserInfo.m_strUserName+"("+String.valueOf(_room.getRoomid())+")");
					managerIdView.setText("ID:"+String.valueOf(mikeInfo.m_nUserInfo.m_nUserId));
					int hostLevel=RoomUtils.getParterHostLevel(mikeInfo.m_nUserInfo.m_nUserFlag);
					hostImg.setImageResource(Constants.STAR_URLS_PARTER[(hostLevel-1)>0 ?(hostLevel-1 ):0]);
					// __maiIndex also picks the mike image, so it must stay within HOST_MAI_URLS.
					hostRichImg.setImageResource(Constants.HOST_MAI_URLS[__maiIndex]);
				}
			}
		});
	}
	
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
			// A match such as ":/B21" has its first three characters dropped, leaving "21".
			final String _id = m.group().substring(3);
			int _faceId = Integer.parseInt(_id);
			// Ids up to 9 move down by one and ids from 20 move up by one; 10 to 19 stay the same.
			// For example, 03 becomes 2 and 21 becomes 22.
			if(_faceId<=9){
				_faceId-=1;
			}else if(_faceId>=20){
				_faceId+=1;
			}
			buffer.append("<img src='").append(_faceId)
					.append("'/>");
			// Text after the last code exists only when the input does not end with a code.
			if (i < str.length)
				buffer.append(str[i]);
		}
		return buffer.toString();
	}
	
	private void startFlipTimer(){
		// When the timer is already running, the restart waits a full 10 s so the message on
		// screen is not cut short. A first start shows its message at once.
		if(flip_Timer !=null){
			flip_Timer.cancel();
			flip_Timer=new Timer();
			flip_Timer.schedule(new FlipTask(),10000,10000);
		}else{
			flip_Timer=new Timer();
			flip_Timer.schedule(new FlipTask(),0,10000);
		}
	}
	
	private class FlipTask extends TimerTask{
		@Override
		public void run() {
			Message m=new Message();
			Bundle b=new Bundle();
			b.putInt("code",119);
			m.setData(b);
			getHandler().sendMessage(m);
		}
	}
	
	@Override
	public void addFlipMessage(String message){
		flipMessList.add(message);
		startFlipTimer();
	}
	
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
				// The room is switched only when the search returns exactly the requested id.
				// Otherwise the failure text goes to the public chat.
				if(room.getRoomid()==newRoomId){
					imageSwitcher.removeAllViews();
					_room=room;
					__hasVedio=0;
					// Video and the socket are shut down before the new room's host details load
					// and the socket restarts, so the old room's stream and connection do not stay
					// in use.
					if(aVModule !=null){
						closeAvmodule();
					}
					getUserListHandler().inNewRoom(_room.getMngerid(), _room.getRoomflag());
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
	
	private void doAttentAction(String userIdStr){
        // The follow state of managerDetail decides between follow and unfollow, so host details
        // must be loaded before this runs.
        if(managerDetail.getIsadd()==0){
    		Map<String, String> params=new HashMap<String,String>();
    		params.put("userId", String.valueOf(Utility.user.getUserid()));
    		params.put("followId", userIdStr);
    		params.put("usersign", Utility.user.getSign());
    		ApiClient.getInstance().doAddAttentionAction(new ApiHandler() {
    			@Override
    			public void onSuccess(String response) {
    				ReturnMessage msg=ApiData.getInstance().doGetReturnMessage(response);
    				// Local state and the heart icon change only on return code 0. The broadcast
    				// lets other screens refresh their follow lists.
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
        int totalWidth=flyText.getMeasuredWidth();
        // The text travels at least one screen width, so short messages still cross the whole
        // screen.
        totalWidth=Math.max(totalWidth, Utility.screenWidth);
        
        // Integer division makes the duration a whole multiple of 10000 ms. With screenWidth 1080,
        // a text width of 1080 or 2000 gives 10000 (2160/1080/2 and 3080/1080/2 both give 1), and
        // a width of 3300 gives 4380/1080=4, then 4/2=2, so 20000 ms.
        int _time=(Utility.screenWidth + totalWidth) / Utility.screenWidth / 2 * 10000;
        // The text starts just off the right edge and ends once its full width has passed the left
        // edge.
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
		// Messages are shown one per tick, oldest first. Once the queue is empty the timer is
		// dropped, so the next addFlipMessage shows its message immediately.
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
				// The image is applied only if the switcher exists and the bitmap is still usable
				// when loading finishes.
				if(imageSwitcher !=null && loadedImage !=null && !loadedImage.isRecycled()){
					imageSwitcher.setImageDrawable(new BitmapDrawable(instance.getResources(), loadedImage));
				}
			}
		});
	}
	
	private void recordRoomHistory(){
		// The database write runs on a background thread to keep it off the UI thread.
		new Thread() {
	     	@Override
	     	public void run() {
	     		RoomTableManager roomDb=RoomTableManager.getInstance(instance.getApplicationContext());
	     		roomDb.insert(_room);
	     	};
	    }.start();
	}
	
	@Override
	public void popAttOnlineFragment() {
		coverView.setVisibility(View.VISIBLE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();;
		transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_top, R.anim.xiu_gift_slide_out_to_top);
		// The fragment is added once, then only shown or hidden, so its state is kept between
		// openings.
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
		// The cover view is hidden together with the fragment. A hide before any open only commits
		// an empty transaction.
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

	
}
