/*
 * Receives push SDK broadcasts and acts on the integer "action" code in their extras. For a
 * pass-through message it sends a feedback receipt, decodes the payload as JSON and passes it to
 * showNotification. For cmd 1 with a title and content, that method calls doInRoomById, which
 * searches for the room by roomId. When the search returns at least one room, it posts a
 * notification that opens RoomActivity. Client-id broadcasts are read and discarded.
 */
package com.telvivex.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telvivex.android.R;
import com.telvivex.android.RoomActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 接收个推 SDK 的广播：透传消息与 clientId
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		// getInt returns 0 when "action" is absent, and that falls to the default branch.
		switch (bundle.getInt("action")) {
		case 10001: // 收到透传消息
			// 透传收到的消息是byet[]形式的，需要处理一下
			byte[] payload = bundle.getByteArray("payload");
			
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			if (payload != null) {
				// Decodes with the platform default charset. A payload that is not valid JSON is
				// only logged together with its raw text.
				String data = new String(payload);
				try {
					JSONObject json = new JSONObject(data);
					showNotification(context,json);
					
				} catch (Exception e) {
					Log.d("GetuiSdkDemo tuisong", "推送数据异常!" + data);
				}
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
			}
			break;

		case 10002: // 获取 clientId
			bundle.getString("clientid");

			break;
			
		default:
			break;
		}
	}
	
	private void showNotification(final Context context,JSONObject json){
		try {
			// All three keys must be present, and any cmd other than 1 is ignored. Exceptions,
			// such as a cmd that is not an integer, are swallowed.
			if(json.has("cmd") && json.has("title") && json.has("content")){
				int cmd = json.getInt("cmd");
				if(cmd == 1){
					doInRoomById(context,json);
				}
			}
		} catch (Exception e) {

		}
	}
	

	/**
	 * 查询房间，并显示进入该房间的通知
	 * @param context
	 * @param json
	 */
	private void doInRoomById(final Context context,final JSONObject json) {
		try {
			// A missing or non-integer roomId throws JSONException here, and the catch below only
			// prints it, so no request is made.
			int roomId = json.getInt("roomId");
			final String title = json.getString("title");
			final String content = json.getString("content");
			Map<String,String> params = new HashMap<String,String>();
			params.put("roomId", String.valueOf(roomId));
			ApiClient.getInstance().searchRoomList(new ApiHandler(){
				@Override
				public void onSuccess(String response){
					List<Room> roomList = ApiData.getInstance().doParseRoomList(response);
					// Only the first room in the search result is used. An empty or unparsable
					// list shows nothing.
					if(roomList != null && roomList.size() > 0){
						Room room = roomList.get(0);

						// 广播通知栏的
						// Step1.获取一个通知管理器
						NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

						// Step2.设置一些属性，创建一个通知实例对象
						int icon = R.drawable.ic_launcher;

						Notification mNotification = new Notification();
						mNotification.icon = icon;
						mNotification.tickerText = content;
						mNotification.defaults |= Notification.DEFAULT_SOUND;
						// Assigning the flags replaces any earlier ones, leaving only auto-cancel.
						mNotification.flags = Notification.FLAG_AUTO_CANCEL;
						mNotification.when = System.currentTimeMillis();

						// Step3.设置点击通知时打开的界面
						Intent i = new Intent(context, RoomActivity.class);
						i.putExtra("room", room);
						i.putExtra("roomId", room.getRoomid());

						// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so
						// each new notification overwrites the room extras of the previous one.
						PendingIntent pendingIntent = PendingIntent.getActivity(
								context, 0,
								i,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						// recoverBuilder rebuilds a builder from the legacy fields set above
						// (icon, ticker, sound, flags, time), then title, text and click intent
						// are added before building.
						mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle(title)
								.setContentText(content).setContentIntent(pendingIntent).build();

						//Step4.将通知实例对象提交给通知管理器，完成通知栏的显示保证
						//    该通知ID唯一那么将不会有多个通知出现
						mManager.notify(0, mNotification);
					}
				}
			}, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
