/*
 * Builds an expandable side menu. Its first two groups are fixed rows, an online-user count and a
 * live hall entry, followed by one group per channel whose children are that channel's
 * sub-channels. Channel groups map to channelList at groupPosition minus the number of fixed
 * texts, so group 2 is channel 0. setSelectItem stores the highlighted group and child, which the
 * view methods paint black the next time rows are drawn.
 */
package com.telvivex.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.android.R;
import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RightMenuExAdapter extends BaseExpandableListAdapter{

	/**
	 * Icons for the first four groups by position; groups from index four on reuse the icon at
	 * index 2.
	 */
	private static final int[] section_ids = new int[]{R.drawable.menu_right_count,
		R.drawable.menu_home,R.drawable.menu_right_heart,R.drawable.menu_right_family};
	/**
	 * Its length, 2, is the count of fixed groups before the channels and the offset used to index
	 * channelList.
	 */
	private static final String[] section_texts = new String[]{"在线人数","直播大厅"};
	private Activity instance;
	private List<Channel> channelList = new ArrayList<Channel>();
	private LinearLayout mainLayout;
	/**
	 * -1 means no selection. A selectChild of -1 with a matching selectGroup highlights the group
	 * row itself.
	 */
	private int selectGroup = -1;
	private int selectChild = -1;
	
	public RightMenuExAdapter(Activity instance,List<Channel> channelList){
		this.instance = instance;
		this.channelList = channelList;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout childLayout = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.item_menu_row, null);

		RelativeLayout childLay = (RelativeLayout) childLayout.findViewById(R.id.menu_row_lay);
		if(groupPosition == selectGroup && selectChild == childPosition)
			childLay.setBackgroundColor(Color.rgb(0, 0, 0));
		
		ImageView imgIcon = (ImageView) childLayout.findViewById(R.id.menu_row_item);
		// The icon is set but made invisible, so it still takes its space and the child text lines
		// up with the group text.
		imgIcon.setImageResource(section_ids[0]);  
		imgIcon.setVisibility(View.INVISIBLE);
		
		TextView textView = (TextView) childLayout.findViewById(R.id.menu_row_text);
		
		// Example: group 3, child 1 reads channelList.get(1).getChildList().get(1), whose items
		// are Channels.
		textView.setText(((Channel) channelList.get(groupPosition-section_texts.length).getChildList().get(childPosition)).getChnlname());
		
		ImageView imgArrow = (ImageView) childLayout.findViewById(R.id.menu_row_arrow);
		
		imgArrow.setVisibility(View.GONE);

		return childLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The two fixed groups never expand; a channel group returns the size of its child list.
		int x = 0;
		if(groupPosition >= section_texts.length)
			x=channelList.get(groupPosition-section_texts.length).getChildList().size();
		if (x <= 0)
			x = 0;
		return x;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return channelList.size()+2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		// Each call inflates a new row, and the field holds only the latest one.
		mainLayout = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.item_menu_row, null);
		RelativeLayout childLay = (RelativeLayout) mainLayout.findViewById(R.id.menu_row_lay);
		if(groupPosition==0)
			childLay.setClickable(false);
		
		ImageView imgIcon = (ImageView) mainLayout.findViewById(R.id.menu_row_item);
		if(groupPosition < section_ids.length)
			imgIcon.setImageResource(section_ids[groupPosition]);  
		else
			imgIcon.setImageResource(section_ids[2]);
		
		TextView textView = (TextView) mainLayout.findViewById(R.id.menu_row_text);
		if(groupPosition < section_texts.length)
			textView.setText(section_texts[groupPosition]);
		else
			textView.setText(channelList.get(groupPosition-section_texts.length).getChnlname());
		
		// Group 0 replaces the fixed text with the live count from Utility.onlineUser, shown in
		// white, and is not clickable.
		if(groupPosition==0){
			mainLayout.setClickable(false);
			textView.setText("在线人数："+Utility.onlineUser);
			textView.setTextColor(Color.rgb(255, 255, 255));
		}
		
		ImageView arrowImg = (ImageView) mainLayout.findViewById(R.id.menu_row_arrow);
		if(groupPosition == -1){
			arrowImg.setVisibility(View.VISIBLE);
			arrowImg.setImageResource(R.drawable.xiu_arrow_down1); 
		}else
			arrowImg.setVisibility(View.GONE);
		
		if(groupPosition==0)
			mainLayout.setBackgroundColor(instance.getResources().getColor(R.color.menu_header_right));
		else
			mainLayout.setBackgroundResource(R.drawable.menu_right_section);
		
		if(groupPosition == selectGroup && selectChild == -1)
			childLay.setBackgroundColor(Color.rgb(0, 0, 0));
		
		return mainLayout;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}

	public void setSelectItem(int groupPosition, int childPosition) {
		selectGroup = groupPosition;
		selectChild = childPosition;
	}

}
