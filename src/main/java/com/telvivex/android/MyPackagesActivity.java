/*
 * Shows the user's packages in a grid and lets a tap use one of them on the user's own account.
 * The list comes from the shared Utility.packageBoList, and tapping calls doSendPackageAction.
 * When the server's info carries a subpackage entry, doGetPackageInfo reloads the list into both
 * Utility.packageBoList and the adapter. The activity's packageBoList and the adapter's list are
 * kept as the same list object, so a grid position indexes both.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.PackageGridViewAdapter;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyPackagesActivity extends TelvivexBaseActivity {
    
	private MyPackagesActivity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private PackageGridViewAdapter mAdapter;
	/**
	 * Stays this empty list when the shared list is null or empty, in which case the adapter is
	 * given no list in onCreate.
	 */
	private List<PackageBo> packageBoList = new ArrayList<PackageBo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_mypackages);
        navBar = (LinearLayout)findViewById(R.id.nav_bar);
        leftBtn = (ImageButton)navBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
        TextView titleText = (TextView)navBar.findViewById(R.id.home_tag_title);
        titleText.setText(R.string.my_packages);
        GridView mGridView = (GridView)findViewById(R.id.packageGridView);
        mAdapter = new PackageGridViewAdapter(instance);
        // When non-empty, the shared list itself is used, not a copy, so this activity and Utility
        // point at one list.
        if(Utility.packageBoList != null && Utility.packageBoList.size()>0) {
        	packageBoList = Utility.packageBoList;
        	mAdapter.setPackageBoList(packageBoList);
        }
        mGridView.setAdapter(mAdapter); 
        mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				doSendPackageAction(pos);
			}
		});
    }
    
    //使用礼包
    public void doSendPackageAction(int pos) {
    	// pos comes from the grid, so it is only valid while packageBoList is the list given to
    	// the adapter. Both places that set the adapter's list keep this true.
    	PackageBo bo = packageBoList.get(pos);
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("userId",String.valueOf(Utility.user.getUserid()));
    	params.put("packageId", String.valueOf(bo.getPackageId()));
    	// Uses one unit, sent from and to the current user's own id.
    	params.put("packageNum", "1");
    	params.put("toUserId", String.valueOf(Utility.user.getUserid()));
    	ApiClient.getInstance().doPackageSendAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				ReturnMessage rm = ApiData.getInstance().doPackageSendAction(response);
				if(rm.getReturnCode() == 0) {
					Utility.showToast(instance, "包裹使用成功!");
					try{
						JSONObject infojson = rm.getInfo();
						// A valueflag of 4 adds a second toast showing the long valueresult. A key
						// read error falls into the catch after the success toast has already
						// shown.
						if(infojson.has("valueflag") && infojson.getInt("valueflag")==4) {
							Utility.showToast(instance, "获得"+infojson.getLong("valueresult"));
						}
						if(infojson.has("subpackage")) {
							doGetPackageInfo();
						}
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Utility.showToast(instance, rm.getMessage());
				}
			}
    	},params);
    }
    
    //获取包裹信息
    private void doGetPackageInfo() {
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("userId",String.valueOf(Utility.user.getUserid()));
    	ApiClient.getInstance().doPackageGetAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// A null or empty parse result becomes a new empty list, so this call does not
				// leave Utility.packageBoList null.
				List<PackageBo> packageBoList =  ApiData.getInstance().doParsePackageBoList(response);
				if(packageBoList != null && packageBoList.size()>0) {
					Utility.packageBoList =packageBoList;
				} else {
					Utility.packageBoList = new ArrayList<PackageBo>();
				}
				instance.packageBoList = Utility.packageBoList;
				// Hands the new list to the adapter and redraws the grid, so grid positions keep
				// matching packageBoList.
				if(mAdapter != null) {
					mAdapter.setPackageBoList(instance.packageBoList);
					mAdapter.notifyDataSetChanged();
				}
			}
    	},params);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
}
