/*
 * Builds a "find" screen: an expandable list of three always-open sections whose rows open other
 * screens. The first section has ranking, shop and activity rows, the second has app
 * recommendations and the third has games. The inner adapter draws rows from static parallel
 * arrays of icons and labels. The child-click listener routes each group and child position to an
 * activity or a web page, and several of those web pages carry the current user's sign or report
 * ids. The header button hands control to the host activity through AttOnlineInterface.
 */
package com.telvivex.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

@SuppressWarnings("deprecation")
public class HomeFind2Fragment extends Fragment {

	private RelativeLayout mainLayout;

	private PullToRefreshExpandableListView mainListView;

	private ExpandableListView mListView;

	private SampleAdapter adapter;

	/**
	 * Parallel arrays per section: icon and label at the same index form one row, so each pair
	 * must stay the same length.
	 */
	private static final int section1_ids[] = new int[] {
		R.drawable.xiu2_find_rank_icon,
		R.drawable.xiu2_find_shop_icon,
		R.drawable.xiu2_find_active_icon
	};
	private static final String section1_texts[] = new String[] {
		"排行榜",
		"商城",
		"活动",
	};
	private static final int section2_ids[] = new int[] {R.drawable.xiu2_find_app_icon};
	private static final String section2_texts[] = new String[] {"应用推荐"};

	private static final int section3_ids[] = new int[] {R.drawable.xiu2_find_game_icon};
	private static final String section3_texts[] = new String[] {"游戏"};

	private AttOnlineInterface attOnlineInterface;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must implement AttOnlineInterface, or this cast throws
		// ClassCastException.
		attOnlineInterface = (AttOnlineInterface)getActivity();
		
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.xiu2_frag_home_find, container, false);
		ImageButton onlineBtn = (ImageButton) mainLayout.findViewById(R.id.nav_right_btn);
		onlineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attOnlineInterface.popAttOnlineFragment();
			}
		});
		
		mainListView = (PullToRefreshExpandableListView) mainLayout.findViewById(R.id.find_list_lay);
		mListView = mainListView.getRefreshableView();

		adapter = new SampleAdapter(this.getActivity());
		mListView.setAdapter(adapter);
		// All three groups are opened here, and the group click listener below keeps them open.
		mListView.expandGroup(0);
		mListView.expandGroup(1);
		mListView.expandGroup(2);
		
		// Returning true consumes group taps, so a section can never collapse.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Routing follows the same order as the section arrays. Group 0, child 0 opens the
				// ranking screen and child 1 opens the shop screen; any other child opens the
				// activity page in a web view. Group 1 opens the app page, and every other group
				// opens the game page.
				if(groupPosition == 0) {
					if(childPosition == 0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RankActivity.class);
						startActivity(intent);
					}
					else if(childPosition == 1) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), SmallActivity.class);
						startActivity(intent);
					}
					else{
						Intent intent = new Intent(getActivity(),MyWebViewActivity.class);
						intent.putExtra("url", "https://www.portal.example/active.jsp?usersign="+Utility.user.getSign());
						startActivity(intent);
					}
				}
				else if(groupPosition == 1){
					Intent intent = new Intent(getActivity(),MyWebViewActivity.class);
					intent.putExtra("url", "http://www.portal.example/app_recom.html?clientId="+Utility.report.getClientId()+"&partnerId="+Utility.report.getPartnerId());
					startActivity(intent);
				}
				else{
					// On API level 18 or above, the game page opens in the in-app web view; below
					// that, an ACTION_VIEW intent hands the same address to an external browser.
					if(Build.VERSION.SDK_INT >= 18) {
						Intent intent = new Intent(getActivity(),MyWebViewVerActivity.class);
						intent.putExtra("url", "https://game.portal.example?sign="+Utility.user.getSign());
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse("https://game.portal.example?sign="+Utility.user.getSign());
						intent.setData(content_url);
						startActivity(intent);
					}
				}
				return true;
			}

		});
		return mainLayout;
	}

	/**
	 * Builds rows from the static arrays alone; getChild and getGroup return null because nothing
	 * reads a data object.
	 */
	public class SampleAdapter extends BaseExpandableListAdapter {

		private RelativeLayout mainLayout;
		private Activity instance;
		
		public SampleAdapter(Activity instance) {
			this.instance = instance;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition;
		}

		/**
		 * Inflates a new row on every call without reusing convertView. The group position picks
		 * which pair of arrays to read, and the child position indexes into them.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			mainLayout = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu_item_find, null);
			ImageView icon = (ImageView) mainLayout.findViewById(R.id.menu_row_item);
			TextView title = (TextView) mainLayout.findViewById(R.id.menu_row_text);
			if (groupPosition == 0) {
				icon.setImageResource(section1_ids[childPosition]);
				title.setText(section1_texts[childPosition]);
			}else if (groupPosition == 1){
				icon.setImageResource(section2_ids[childPosition]);
				title.setText(section2_texts[childPosition]);
			}else{
				icon.setImageResource(section3_ids[childPosition]);
				title.setText(section3_texts[childPosition]);
			}
			return mainLayout;
		}

		/**
		 * Group 0 gives 3 rows and group 1 gives 1. Any other group keeps the default 1, which
		 * matches the single game row.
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
			return 3;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Group headers are blank padded bands in the background colour, so they only separate the
		 * sections.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			LinearLayout cotain = new LinearLayout(instance);
			cotain.setPadding(0, 8, 0, 8);
			cotain.setBackgroundColor(getResources().getColor(R.color.color_eee));
			return cotain;
		}
	}

}
