/*
 * Keeps one Netty TCP client connection to the IM server and turns user actions into JSON command
 * lines. start() builds the event loop group and bootstrap, connects, and schedules a keep-alive
 * task every 3 seconds. That task sends a heartbeat only while mConnectState is STATE_CONN_OK, and
 * it calls restart() when the channel has gone inactive. Each send method fills a model with a
 * CmdEnum code and the current user's id, then hands it to writeMess. curGroupId is set by loginIm
 * and reused by logoutIm and SendGifMessage. safeStop clears the send flag, then tears down the
 * group, the timer and the channel.
 */
package com.telvivex.androidim.socket;

import android.util.Log;

import com.telvivex.androidim.model.ApplyInModel;
import com.telvivex.androidim.model.ApplyInReModel;
import com.telvivex.androidim.model.BaseModel;
import com.telvivex.androidim.model.ChatModel;
import com.telvivex.androidim.model.CmdEnum;
import com.telvivex.androidim.model.LoginModel;
import com.telvivex.androidim.model.PullSystemModel;
import com.telvivex.androidim.sqllite.GroupSystemMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.util.MyLog;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.Utility;
import com.google.gson.Gson;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ImServer extends Thread {

	private ImServer() {
	};

	private static ImServer imServer = null;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static ImServer getInstance() {
		if (imServer == null) {
			imServer = new ImServer();
		}
		return imServer;
	}

	/**
	 * mConnectState starts here, and only setmConnectState changes it.
	 */
	private static final int STATE_CONNECTING = 0;

	private static final int STATE_CONN_OK = 1;
	private static final int STATE_RE_CONN = 255;

	/**
	 * The same port is used by start() and restart(); the host comes from ApiClient.getImUrl().
	 */
	private static final int SERVER_PORT = 8023;
	private EventLoopGroup group;
	private Channel channel;
	private Gson gson = new Gson();
	ChannelFuture lastWriteFuture = null;
	private Bootstrap bootstrap;
	/**
	 * This flag is static so the static nested MyTask can read it without holding an instance.
	 */
	private static Boolean canSendMessage;
	public Timer m_Timer = new Timer();

	private int mConnectState = STATE_CONNECTING;

	/**
	 * Reports only whether an event loop group exists and is running, not whether the channel is
	 * connected.
	 */
	public Boolean isActive() {

		if (group == null || group.isShutdown()) {
			return false;
		}
		return true;
	}

	/**
	 * This overrides Thread.start() without calling super.start(), so the connect runs on the
	 * caller's thread and sync() blocks that thread.
	 */
	@Override
	public void start() {
		// A second start() while the group is still running does nothing except log.
		if (group == null || group.isShutdown()) {
			canSendMessage = true;

			group = new NioEventLoopGroup();
			try {
				bootstrap = new Bootstrap();
				bootstrap.group(group)
						.channel(NioSocketChannel.class)
						.handler(new TelnetClientInitializer());

				// sync() waits for the connect to finish. On failure the catch shuts the group
				// down and nulls it, so the next start() tries again from scratch.
				channel = bootstrap.connect(ApiClient.getImUrl(), SERVER_PORT).sync().channel();

				// A cancelled java.util.Timer cannot schedule again, so a fresh Timer is made on
				// each start. The task first runs after 3000 ms and then every 3000 ms.
				m_Timer = new Timer();
				m_Timer.schedule(new MyTask(), 3000, 3000);

			} catch (Exception e) {
				e.printStackTrace();
				group.shutdownGracefully();
				group = null;
			}
		} else {
			Log.e("start info", "2222222");
		}

	}

	/**
	 * Reconnects using the bootstrap and group from start(). If start() never set them, the
	 * exception is only printed.
	 */
	public void restart() {
		try {
			channel = bootstrap.connect(ApiClient.getImUrl(), SERVER_PORT).sync().channel();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each teardown step has its own try, so a failure in one step (for example group already
	 * null) does not skip the later ones. canSendMessage is cleared first so a pending timer run
	 * cancels itself.
	 */
	public void safeStop() {
		canSendMessage = false;
		try {
			group.shutdownGracefully();
			group = null;
			m_Timer.cancel();
		} catch (Exception e) {
		}
		try {
			m_Timer.cancel();
		} catch (Exception e) {
		}
		try {
			channel.disconnect();
			channel.close();
			channel = null;
		} catch (Exception e) {
		}
		try {
			interrupt();
		} catch (Exception e) {
			MyLog.d("im safeStop interrupt1", e.toString());
		}

		try {
			this.interrupt();
		} catch (Exception e) {
			MyLog.d("im safeStop interrupt2", e.toString());
		}

	}

	/**
	 * When the flag is false, the task cancels only itself; the Timer is stopped in safeStop.
	 */
	static class MyTask extends TimerTask {

		@Override
		public void run() {
			if (canSendMessage) {
				ImServer.getInstance().OnSendKeepAliveMsg();
			} else {
				cancel();
			}

		}
	}

	/**
	 * With a null channel nothing happens. An inactive channel triggers restart() whatever the
	 * connect state is. Heartbeats use group id 0.
	 */
	public void OnSendKeepAliveMsg() {
		if (channel != null) {
			if (channel.isActive()) {// 发送心跳连接
				if (mConnectState == STATE_CONN_OK) {
					BaseModel baseModel = new BaseModel();
					baseModel.setCmd(CmdEnum.IM_KEEP_ALIVE.getCmd());
					baseModel.setGroupId(0);
					baseModel.setUserId(Utility.user.getUserid());
					writeMess(baseModel);
				}
			} else {
				Log.e("OnSendKeepAliveMsg:", "connect is lost...");
				restart();
			}
		}
	}

	/**
	 * Holds 0 until loginIm is first called.
	 */
	private int curGroupId;

	/**
	 * Logs in at server level with group 0, taking the token from the user's imKey. This method
	 * does not change mConnectState.
	 */
	public void loginImSerVer(int mainVer, long curlocalid) {

		LoginModel loginModel = new LoginModel();
		loginModel.setCmd(CmdEnum.LOGIN_SERVER.getCmd());
		loginModel.setGroupId(0);
		loginModel.setNickName(Utility.user.getNickname());
		loginModel.setPicUrl(Utility.user.getAvarter());
		loginModel.setToken(Utility.user.getImKey());
		loginModel.setUserId(Utility.user.getUserid());
		loginModel.setVersion(mainVer);
		loginModel.setClientKind(ParterEnum.getCurrentParter().getKind());
		loginModel.setDeviceToken(Utility.report.getDeviceId());
		loginModel.setVipLevel(Utility.user.getGrade());
		loginModel.setHostLevel(Utility.user.getStarlevel());
		loginModel.setRichLevel(Utility.user.getRichLevel());
		loginModel.setLocalVersion(curlocalid);
		writeMess(loginModel);
	}

	public void loginIm(int groupId) {
		curGroupId = groupId;
		BaseModel loginModel = new BaseModel();
		loginModel.setCmd(CmdEnum.LOGIN_IM.getCmd());
		loginModel.setGroupId(curGroupId);
		loginModel.setUserId(Utility.user.getUserid());
		writeMess(loginModel);

	}

	public void logoutIm() {

		BaseModel loginModel = new BaseModel();
		loginModel.setCmd(CmdEnum.LOGOUT_IM.getCmd());
		loginModel.setGroupId(curGroupId);
		loginModel.setUserId(Utility.user.getUserid());
		writeMess(loginModel);

	}

	/**
	 * Sends an application with a fixed group id and fixed content; the overload below takes the
	 * group from the caller.
	 */
	public void applyInIm() {

		ApplyInModel applyInModel = new ApplyInModel();
		applyInModel.setCmd(CmdEnum.APPLY_IN_IM.getCmd());
		applyInModel.setContent("主播漂亮，申请加入！");
		applyInModel.setGroupId(55555);
		applyInModel.setUserId(Utility.user.getUserid());
		applyInModel.setTimestap(new Date().getTime());
		writeMess(applyInModel);

	}

	public void applyInIm(int groupId) {

		ApplyInModel applyInModel = new ApplyInModel();
		applyInModel.setCmd(CmdEnum.APPLY_IN_IM.getCmd());
		applyInModel.setContent("主播漂亮，申请加入！");
		applyInModel.setGroupId(groupId);
		applyInModel.setUserId(Utility.user.getUserid());
		applyInModel.setTimestap(new Date().getTime());
		writeMess(applyInModel);

	}

	/**
	 * Every field is a fixed value; the overload below builds the reply from a stored system
	 * message.
	 */
	public void applyInImRe() {

		ApplyInReModel applyInReModel = new ApplyInReModel();
		applyInReModel.setCmd(CmdEnum.APPLY_IN_IM_RE.getCmd());
		applyInReModel.setContent("主播漂亮，申请加入！");
		applyInReModel.setGroupId(55555);
		applyInReModel.setUserId(Utility.user.getUserid());
		applyInReModel.setApplyId(37);
		applyInReModel.setApplyUserId(1022425);
		applyInReModel.setOpKind(1);
		writeMess(applyInReModel);

	}

	public void applyInImRe(GroupSystemMessage mess, int opKind) {

		ApplyInReModel applyInReModel = new ApplyInReModel();
		applyInReModel.setCmd(CmdEnum.APPLY_IN_IM_RE.getCmd());
		applyInReModel.setGroupId(mess.getGroupId());
		applyInReModel.setUserId(Utility.user.getUserid());
		// applyId is an int, so the long sysId is narrowed here. The message's userId is sent as
		// the applicant's id.
		applyInReModel.setApplyId((int) mess.getSysId());
		applyInReModel.setApplyUserId(mess.getUserId());
		applyInReModel.setOpKind(opKind);
		writeMess(applyInReModel);

	}

	/**
	 * Text chat uses kind 0 with the text in content. toUserId is 0 in every chat sender here, and
	 * sendTime is the device clock in milliseconds.
	 */
	public void SendChatMessage(String mess, int groupId) {

		ChatModel chatModel = new ChatModel();
		chatModel.setCmd(CmdEnum.CMD_CHAT.getCmd());
		chatModel.setContent(mess);
		chatModel.setGroupId(groupId);
		chatModel.setUserId(Utility.user.getUserid());
		chatModel.setToUserId(0);
		chatModel.setSendTime(new Date().getTime());
		chatModel.setKind(0);
		writeMess(chatModel);

	}

	/**
	 * Voice uses kind 1 and carries a file id and a length instead of content.
	 */
	public void SendSoundMessage(long fid, int groupId, int sTime) {

		ChatModel chatModel = new ChatModel();
		chatModel.setCmd(CmdEnum.CMD_CHAT.getCmd());
		chatModel.setGroupId(groupId);
		chatModel.setUserId(Utility.user.getUserid());
		chatModel.setToUserId(0);
		chatModel.setSendTime(new Date().getTime());
		chatModel.setKind(1);
		chatModel.setFileId(fid);
		chatModel.setSoundLength(sTime);
		writeMess(chatModel);

	}
	
	/**
	 * No group parameter is taken here; the message goes to curGroupId, the group last passed to
	 * loginIm. It uses kind 3, with the url in content.
	 */
	public void SendGifMessage(int fid, String url) {

		ChatModel chatModel = new ChatModel();
		chatModel.setCmd(CmdEnum.CMD_CHAT.getCmd());
		chatModel.setContent(url);
		chatModel.setGroupId(curGroupId);
		chatModel.setUserId(Utility.user.getUserid());
		chatModel.setToUserId(0);
		chatModel.setSendTime(new Date().getTime());
		chatModel.setKind(3);
		chatModel.setFileId(fid);
		chatModel.setSoundLength(0);
		
		writeMess(chatModel);

	}

	/**
	 * Picture messages use kind 2 and carry only a file id.
	 */
	public void SendPicMessage(long fid, int groupId) {

		ChatModel chatModel = new ChatModel();
		chatModel.setCmd(CmdEnum.CMD_CHAT.getCmd());
		chatModel.setGroupId(groupId);
		chatModel.setUserId(Utility.user.getUserid());
		chatModel.setToUserId(0);
		chatModel.setSendTime(new Date().getTime());
		chatModel.setKind(2);
		chatModel.setFileId(fid);
		writeMess(chatModel);

	}

	public void QuitGroupMessage(int qGroupId) {

		BaseModel baseModel = new BaseModel();
		baseModel.setCmd(CmdEnum.USER_QUIT_IM.getCmd());
		baseModel.setGroupId(qGroupId);
		baseModel.setUserId(Utility.user.getUserid());
		writeMess(baseModel);

	}

	/**
	 * Sends no group id. sLocalId lets the server tell which system messages the client already
	 * has.
	 */
	public void PullSystemMessage(long sLocalId) {

		PullSystemModel baseModel = new PullSystemModel();
		baseModel.setCmd(CmdEnum.SYSTEM_MESSAGE.getCmd());
		baseModel.setUserId(Utility.user.getUserid());
		baseModel.setLocalId(sLocalId);
		writeMess(baseModel);

	}

	/**
	 * When channel is null the message is dropped without notice. Otherwise each model becomes one
	 * Gson JSON line ending in CRLF, written and then flushed.
	 */
	private void writeMess(Object obj) {

		if (channel != null) {
			channel.write(gson.toJson(obj) + "\r\n");
			channel.flush();
		}

	}

	public int getmConnectState() {
		return mConnectState;
	}

	/**
	 * Nothing in this class changes the state, so heartbeats begin only after a caller sets
	 * STATE_CONN_OK here.
	 */
	public void setmConnectState(int mConnectState) {
		this.mConnectState = mConnectState;
	}

}
