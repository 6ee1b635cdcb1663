/*
 * Settings screen: a pull-to-refresh expandable list with two groups, both always expanded. Group
 * 0 has one row that flips the Wi-Fi-only video preference in AppInfoKeeper. Group 1 has three
 * rows: feedback, about, and a version row that runs a Umeng update check. The adapter and the
 * click listener both index by group and child position and read the same static text and icon
 * arrays. showLogoutAlert offers either setting a password or logging out.
 */
package com.telvivex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.sharedpref.ClientUserKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingsActivity extends TelvivexBaseActivity {
	private SettingsActivity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;

	/**
	 * Builds rows from the static section arrays; group headers are only spacers, so all visible
	 * content is in child rows.
	 */
	public class SampleAdapter extends BaseExpandableListAdapter {
		private RelativeLayout mainLayout;
		/**
		 * The activity the adapter inflates layouts with; it hides the outer class's field of the
		 * same name.
		 */
		private Activity instance;

		public SampleAdapter(Activity instance) {
			this.instance = instance;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		/**
		 * Returns the group position, so all children of a group share one id; hasStableIds
		 * returns false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return (groupPosition);
		}

		/**
		 * Inflates a new row on every call and ignores convertView; mainLayout is overwritten each
		 * time.
		 */
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			mainLayout = (RelativeLayout) LayoutInflater.from(instance)
					.inflate(R.layout.xiu2_item_settings, null);
			ImageView icon = (ImageView) mainLayout
					.findViewById(R.id.menu_row_item);
			TextView title = (TextView) mainLayout
					.findViewById(R.id.menu_row_text);
			ImageView arrowImg = (ImageView) mainLayout
					.findViewById(R.id.menu_row_arrow);
			if (groupPosition == 0) {
				icon.setImageResource(section1_ids[childPosition]);
				title.setText(section1_texts[childPosition]);
				// A stored value of 1 draws the "off" checkbox image, and any other value draws
				// "on".
				if (AppInfoKeeper.getAppWifiVedio(instance) == 1) {
					arrowImg.setImageResource(R.drawable.xiu_checkbox_off);
				} else {
					arrowImg.setImageResource(R.drawable.xiu_checkbox_on);
				}
			} else {
				icon.setImageResource(section2_ids[childPosition]);
				title.setText(section2_texts[childPosition]);
				// The third row's static label is replaced by the version name followed by an
				// update hint.
				if (childPosition == 2) {
					title.setText("版本" + Utility.getVerName(instance) + "(检查更新)");
				}
			}
			return mainLayout;
		}

		/**
		 * Group 0 has 1 child and group 1 has 3, from the id array lengths; any other group falls
		 * back to 1.
		 */
		public int getChildrenCount(int groupPosition) {
			int count = 1;
			if (groupPosition == 0) {
				count = section1_ids.length;
			} else if (groupPosition == 1) {
				count = section2_ids.length;
			}
			return count;
		}

		public Object getGroup(int groupPosition) {
			return null;
		}

		public int getGroupCount() {
			return 2;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// An empty layout with 8 pixels of top and bottom padding, so each header shows as a
			// gap.
			LinearLayout cotain = new LinearLayout(instance);
			cotain.setPadding(0, 8, 0, 8);

			return cotain;
		}

	}

	private SampleAdapter adapter;
	private PullToRefreshExpandableListView mainListView;
	private ExpandableListView mListView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_settings2);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				instance.finish();
			}
		});
		TextView title = (TextView) navBar.findViewById(R.id.home_tag_title);
		title.setText(R.string.settings);

		mainListView = (PullToRefreshExpandableListView) findViewById(R.id.settings_list_lay);
		mListView = mainListView.getRefreshableView();
		adapter = new SampleAdapter(instance);
		mListView.setAdapter(adapter);
		mListView.expandGroup(0);
		mListView.expandGroup(1);
		// Returning true consumes header clicks, so the two groups expanded above can never
		// collapse.
		mListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		mListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (groupPosition == 0) {
					// Any value other than 1 becomes 1, and 1 becomes 0; notifyDataSetChanged then
					// redraws the checkbox image.
					int curWifi = AppInfoKeeper.getAppWifiVedio(instance);
					if (curWifi == 1) {
						AppInfoKeeper.setAppWifiVedio(instance, 0);
					} else {
						AppInfoKeeper.setAppWifiVedio(instance, 1);
					}
					adapter.notifyDataSetChanged();
				} else if (groupPosition == 1) {
					if (childPosition == 0) {
						Intent intent = new Intent();
						intent.setClass(instance, FeedBackActivity.class);
						instance.startActivity(intent);
					} else if (childPosition == 1) {
						Intent intent = new Intent();
						intent.setClass(instance, AboutUsActivity.class);
						instance.startActivity(intent);
					} else if (childPosition == 2) {
						// Auto popup is off, so the dialog appears only through the listener
						// below, for status 0.
						UmengUpdateAgent.update(instance);
						UmengUpdateAgent.setUpdateAutoPopup(false);
						UmengUpdateAgent.setUpdateOnlyWifi(false);
						UmengUpdateAgent
								.setUpdateListener(new UmengUpdateListener() {
									@Override
									public void onUpdateReturned(
											int updateStatus,
											UpdateResponse updateInfo) {
										// Statuses: 0 shows Umeng's update dialog, 1 shows a toast
										// with the current version, 2 reports no Wi-Fi, 3 reports
										// a timeout; other codes do nothing.
										switch (updateStatus) {
										case 0: // has update

											UmengUpdateAgent.showUpdateDialog(
													instance, updateInfo);
											break;
										case 1: // has no update
											Toast.makeText(
													instance,
													"当前为最新版本"
															+ Utility
																	.getVerName(instance),
													Toast.LENGTH_SHORT).show();

											break;
										case 2: // none wifi
											Toast.makeText(instance,
													"没有wifi连接， 只在wifi下更新",
													Toast.LENGTH_SHORT).show();

											break;
										case 3: // time out
											Toast.makeText(instance, "网络连接超时",
													Toast.LENGTH_SHORT).show();

											break;
										}
									}
								});
						
					}

				} else {
					if (Utility.IS_LOGIN) {

						// A clientId account gets the dialog and stays logged in until a button is
						// chosen; other kinds are logged out right away.
						if (Utility.user.getUserKind().equals(
								UserKindEnum.clientId.getKindStr())) {
							showLogoutAlert();
						} else {
							// Removes stored QZone and Sina Weibo authorizations, then clears the
							// saved user and resets the global user, balance and login flag.
							Platform qq = ShareSDK.getPlatform(instance,
									QZone.NAME);
							Platform sina = ShareSDK.getPlatform(instance,
									SinaWeibo.NAME);
							qq.removeAccount();
							sina.removeAccount();
							Utility.releaseAvaterBitmapTemp();
							TelvivexUserKeeper.clear(instance);
							Utility.user = new User(0);
							Utility.amount = 0;
							Utility.IS_LOGIN = false;
							try {
								Intent intent = new Intent(
										"com.telvivex.refreshUserInfo");
								instance.sendBroadcast(intent);
							} catch (Exception e) {
								Log.e("com.telvivex.refreshMoney", "error");
							}
							
							instance.finish();
						}
					} else {
						// With nobody logged in, opens the login screen and closes this one.
						Intent intent = new Intent();
						intent.setClass(instance, LoginActivity.class);
						instance.startActivity(intent);
						instance.finish();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Labels by child position; the texts and the id arrays below must keep the same lengths,
	 * because getChildrenCount reads those lengths.
	 */
	private static final String[] section1_texts = new String[] { "仅WIFI下开启视频" };
	private static final int[] section1_ids = new int[1];
	private static final String[] section2_texts = new String[] { "意见反馈",
			"关于本软件", "版本" };
	private static final int[] section2_ids = new int[3];

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears the update listener set on the static agent so a late update reply no longer
		// calls back into this finished screen.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

	/**
	 * The positive button only opens PassWordActivity and keeps this screen open. The negative
	 * button marks the client user active, resets the global user, balance and flags, and
	 * finishes.
	 */
	public void showLogoutAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle("该账号未设置密码");
		builder.setMessage("完成密码设置奖励300点券");
		builder.setPositiveButton("设置密码", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(instance,
								PassWordActivity.class);
						instance.startActivity(intent);
					}
				});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClientUserKeeper.setActive(instance);
						dialog.dismiss();
						Utility.user = new User(0);
						Utility.amount = 0;
						Utility.IS_LOGIN = false;
						Utility.IS_NEED_REFRESH_MENU = true;
						instance.finish();
					}
				});
		builder.show();
	}

}
