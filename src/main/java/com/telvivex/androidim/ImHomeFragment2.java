package com.telvivex.androidim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.androidim.adapter.ImHomeFragAdapter;
import com.telvivex.androidim.model.BaseModel;
import com.telvivex.androidim.model.CmdEnum;
import com.telvivex.androidim.model.UnReadMessageModel;
import com.telvivex.androidim.sharedpref.ImVersionKeeper;
import com.telvivex.androidim.socket.ImServer;
import com.telvivex.androidim.socket.MessageHandler;
import com.telvivex.androidim.sqllite.GroupSettings;
import com.telvivex.androidim.sqllite.GroupSystemMessage;
import com.telvivex.androidim.sqllite.GroupUsers;
import com.telvivex.androidim.util.ImUtility;
import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.common.ImRoomInterface;
import com.telvivex.sdk.common.SysMessInterface;
import com.telvivex.sdk.sqllite.GroupIm;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ImHomeFragment2 extends Fragment {

	private RelativeLayout mainLayout;
	private LinearLayout loadingView;

	private LinearLayout imJoinLay;
	private LinearLayout imRecLay;
	private AttOnlineInterface attOnlineInterface;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mainListView;

	private ImHomeFragAdapter mListAdapter;

	private List<GroupIm> groupImList = new ArrayList<GroupIm>();

	private List<GroupIm> recGroupImList = new ArrayList<GroupIm>();

	private ReceiveBroadCast receiveBroadCast;

	private int kind = 0;

	private ImageView noAttImageView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImServer.getInstance().safeStop();
		this.getActivity().unregisterReceiver(receiveBroadCast);
	}


	@Override
	public void onResume() {
		super.onResume();
		MessageHandler.getInstance().setHandler(this.getHandler());
		groupImList = DataSupport.where("userId = ? ", String.valueOf(Utility.user.getUserid()))
				.find(GroupIm.class);
		if (kind == 0) {
			refreshImlistView(true);
		}
	}

	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mainLayout != null) {
			// 要想复用必须把view从它的parent中移除
			ViewGroup parent = (ViewGroup) mainLayout.getParent();
			if (parent != null) {
				parent.removeView(mainLayout);
			}
			return mainLayout;
		}
		attOnlineInterface = (AttOnlineInterface) this.getActivity();
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.im_frag_home, container, false);
		ImageButton onlineBtn = (ImageButton) mainLayout.findViewById(R.id.nav_right_btn);
		onlineBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attOnlineInterface.popAttOnlineFragment();

			}
		});
		ImageButton imsearchBtn = (ImageButton) mainLayout.findViewById(R.id.nav_left_btn);
		imsearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ImHomeFragment2.this.getActivity() instanceof ImRoomInterface) {
					((ImRoomInterface) ImHomeFragment2.this.getActivity()).doSearchImAction();
				}
			}
		});

		loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
		imJoinLay = (LinearLayout) mainLayout.findViewById(R.id.im_header_join_lay);
		imJoinLay.setSelected(true);
		imRecLay = (LinearLayout) mainLayout.findViewById(R.id.im_header_rec_lay);
		imJoinLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				kind = 0;
				imJoinLay.setSelected(true);
				imRecLay.setSelected(false);
				mListAdapter.setImList(groupImList, 0);
				mListAdapter.notifyDataSetChanged();
			}
		});
		imRecLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				kind = 1;
				imJoinLay.setSelected(false);
				imRecLay.setSelected(true);
				mListAdapter.setImList(recGroupImList, 1);
				mListAdapter.notifyDataSetChanged();

			}
		});

		loadingView.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) mainLayout.findViewById(R.id.imListView);
		mainListView = mPullRefreshListView.getRefreshableView();
		mListAdapter = new ImHomeFragAdapter((HomeBaseActivity) this.getActivity());
		mListAdapter.setImList(groupImList, 0);
		mainListView.setAdapter(mListAdapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				if (kind == 0) {
					GroupIm groupIm = groupImList.get(position - 1);
					groupIm.setUnReadNum(0);
					if (ImHomeFragment2.this.getActivity() instanceof ImRoomInterface) {
						((ImRoomInterface) ImHomeFragment2.this.getActivity()).doImInAction(groupIm);
					}
				} else {
					GroupIm groupIm = recGroupImList.get(position - 1);
					ImServer.getInstance().applyInIm(groupIm.getGroupId());
					Utility.showToast(ImHomeFragment2.this.getActivity(), "申请已经发送,等待审核!");
				}
			}
		});

		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telvivex.refreshUserInfo");
		this.getActivity().registerReceiver(receiveBroadCast, intentFilter);
		noAttImageView = (ImageView) mainLayout.findViewById(R.id.no_att_tips);
		if (Utility.IS_LOGIN) {
			doSocketStart();
			noAttImageView.setVisibility(android.view.View.GONE);
		} else {
			noAttImageView.setVisibility(View.VISIBLE);
		}
		return mainLayout;
	}

	public void showLoadingView() {
		loadingView.setVisibility(android.view.View.VISIBLE);
	}

	public void hideLoadingView() {
		loadingView.setVisibility(android.view.View.GONE);
	}

	public List<GroupIm> getRecGroupImList() {
		return recGroupImList;
	}

	public void setRecGroupImList(List<GroupIm> recGroupImList) {
		this.recGroupImList = recGroupImList;
	}

	private void doSocketStart() {
		new Thread() {
			public void run() {
				MessageHandler.getInstance().setHandler(getHandler());
				ImServer.getInstance().start();
			}
		}.start();
	}

	private void refreshImlistView(Boolean isRefresh) {
		if (isRefresh) {
			groupImList = DataSupport
					.where("userId = ? ", String.valueOf(Utility.user.getUserid()))
					.find(GroupIm.class);
		}
		kind = 0;
		imJoinLay.setSelected(true);
		imRecLay.setSelected(false);
		mListAdapter.setImList(groupImList, 0);
		List<GroupIm> recGroupImListNew = new ArrayList<GroupIm>();
		for (GroupIm rec : recGroupImList) {
			Boolean inInGroup = false;
			for (GroupIm joinIm : groupImList) {
				if (rec.getGroupId() == joinIm.getGroupId()) {
					inInGroup = true;
					break;
				}
			}
			if (!inInGroup) {
				recGroupImListNew.add(rec);
			}
		}
		recGroupImList = recGroupImListNew;
		mListAdapter.notifyDataSetChanged();
	}

	static class MyHandler extends Handler {
		WeakReference<ImHomeFragment2> mActivity;

		MyHandler(ImHomeFragment2 activity) {
			mActivity = new WeakReference<ImHomeFragment2>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String jsonStr = bundle.getString("message");
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				if (jsonObj.has("code")) {
					jsonObj.getInt("code");
					int cmd = jsonObj.getInt("cmd");
					StringBuffer sb = new StringBuffer();
					if (cmd == CmdEnum.CONNECT_MESS.getCmd()) {
						ImServer.getInstance().loginImSerVer(
								Utility.getVerCode(mActivity.get().getActivity()),
								ImVersionKeeper.readImListVersion(mActivity.get()
										.getActivity()));
					} else if (cmd == CmdEnum.LOGIN_SERVER.getCmd()) {
						ImVersionKeeper.setImListVersion(mActivity.get().getActivity(), 0L);
						ImServer.getInstance().setmConnectState(1);
					} else if (cmd == CmdEnum.SYSTEM_MESSAGE.getCmd()) {
						JSONArray sysMess = jsonObj.getJSONArray("info");
						for (int i = 0; i < sysMess.length(); i++) {
							JSONObject sysM = sysMess.getJSONObject(i);
							GroupSystemMessage sysDb = new GroupSystemMessage(sysM);
							sysDb.save();
						}
						Utility.closeProgressDialog();
						Intent intent = new Intent();
						intent.setClass(mActivity.get().getActivity(),
								ImSystemMessageActivity.class);
						mActivity.get().getActivity().startActivity(intent);
					} else if (cmd == CmdEnum.USER_IM_LIST.getCmd()) {
						JSONArray imLIst = jsonObj.getJSONArray("info");
						for (int i = 0; i < imLIst.length(); i++) {
							JSONObject sysM = imLIst.getJSONObject(i);
							GroupIm groupIm = new GroupIm(sysM);
							groupIm.setUserId(Utility.user.getUserid());
							int num = DataSupport
									.where("userId = ? and groupId=? ",
											String.valueOf(Utility.user.getUserid()),
											String.valueOf(groupIm.getGroupId()))
									.count(GroupIm.class);
							if (num == 0) {
								groupIm.save();
							} else {
								groupIm.updateAll("userId = ? and groupId=? ",
										String.valueOf(Utility.user.getUserid()),
										String.valueOf(groupIm.getGroupId()));
							}
						}
						if (imLIst.length() > 0) {
							mActivity.get().refreshImlistView(true);
						}
					} else if (cmd == CmdEnum.REC_IM_LIST.getCmd()) {
						JSONArray imLIst = jsonObj.getJSONArray("info");
						mActivity.get().recGroupImList = new ArrayList<GroupIm>();
						for (int i = 0; i < imLIst.length(); i++) {
							JSONObject sysM = imLIst.getJSONObject(i);
							GroupIm groupIm = new GroupIm(sysM);
							mActivity.get().recGroupImList.add(groupIm);
						}
					} else if (cmd == CmdEnum.IM_LEVEL_INFO.getCmd()) {
						JSONArray info = jsonObj.getJSONArray("info");
						for (int i = 0; i < info.length(); i++) {
							GroupSettings sysDb = new GroupSettings(info.getJSONObject(i));
							ImUtility.groupSettingsList.put(sysDb.getLevel(), sysDb);
							sysDb.save();
						}
					} else if (cmd == CmdEnum.USER_QUIT_IM.getCmd()) {
						BaseModel baseModel = new BaseModel(jsonObj);
						DataSupport.deleteAll(
								GroupIm.class,
								"userId = ? and groupId=? ",
								String.valueOf(baseModel.getUserId()),
								String.valueOf(baseModel.getGroupId()));
						DataSupport.deleteAll(
								GroupUsers.class,
								"userId = ? and groupId=? ",
								String.valueOf(baseModel.getUserId()),
								String.valueOf(baseModel.getGroupId()));
					}else if (cmd == CmdEnum.IM_KEEP_ALIVE.getCmd()) {
						JSONArray tips = jsonObj.getJSONArray("info");
						Boolean isHasSys = false;
						for (int i = 0; i < tips.length(); i++) {
							JSONObject jsObj = tips.getJSONObject(i);
							UnReadMessageModel unMo = new UnReadMessageModel(jsObj);
							if(unMo.getGroupId() == 1 && unMo.getNum() > 0){
								isHasSys = true;
								break;
							}
						}
						if(isHasSys){
							mActivity.get().showHasSysMess(true);
						}else {
							mActivity.get().showHasSysMess(false);
						}
						Boolean isDataChange = false;
						for (GroupIm im : mActivity.get().groupImList) {
							Boolean isGroupHas = false;
							for (int i = 0; i < tips.length(); i++) {
								JSONObject jsObj = tips.getJSONObject(i);
								UnReadMessageModel unMo = new UnReadMessageModel(jsObj);
								if(im.getGroupId() == unMo.getGroupId()){
									isGroupHas = true;
									if(unMo.getNum() != im.getUnReadNum()){
										im.setUnReadNum(unMo.getNum());
										isDataChange = true;
									}
									break;
								}
							}
							if(!isGroupHas){
								if(im.getUnReadNum() > 0){
									im.setUnReadNum(0) ;
									isDataChange = true;
								}
							}
						}
						if(isDataChange){
							mActivity.get().refreshImlistView(false);
						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	private void showHasSysMess(Boolean hasSys){
		if(this.getActivity() instanceof SysMessInterface){
			if(hasSys){
				((SysMessInterface)this.getActivity()).showSysMessageTips();
			}else {
				((SysMessInterface)this.getActivity()).hideSysMessageTips();
			}
		}
	}
	MyHandler ttsHandler = new MyHandler(this);

	public Handler getHandler() {
		return ttsHandler;
	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (Utility.IS_LOGIN) {
				ImVersionKeeper.setImListVersion(ImHomeFragment2.this.getActivity(), 0L);
				DataSupport.deleteAll(GroupIm.class, "userId = ? ",
						String.valueOf(Utility.user.getUserid()));
				groupImList = new ArrayList<GroupIm>();
				recGroupImList = new ArrayList<GroupIm>();
				kind = 0;
				imJoinLay.setSelected(true);
				imRecLay.setSelected(false);
				mListAdapter.setImList(groupImList, 0);
				mListAdapter.notifyDataSetChanged();
				if (ImServer.getInstance().isActive()) {
					ImServer.getInstance().loginImSerVer(
							Utility.getVerCode(ImHomeFragment2.this.getActivity()),
							ImVersionKeeper.readImListVersion(ImHomeFragment2.this.getActivity()));
				} else {
					doSocketStart();
				}
				noAttImageView.setVisibility(android.view.View.GONE);
			} else {
				ImServer.getInstance().safeStop();
				ImVersionKeeper.setImListVersion(ImHomeFragment2.this.getActivity(), 0L);
				DataSupport.deleteAll(GroupIm.class, "userId = ? ",
						String.valueOf(Utility.user.getUserid()));
				noAttImageView.setVisibility(View.VISIBLE);
			}
		}

	}
}
