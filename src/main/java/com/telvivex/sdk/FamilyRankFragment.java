/*
 * Lists family rankings for a category and time span. newInstance sets the fields directly and
 * attaches no arguments, so onSaveInstanceState writes the fields to the saved state and onCreate
 * restores them from there. onCreateView installs an empty adapter and sends the request, and the
 * success callback fills the adapter and hides the loading view.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telvivex.sdk.adapter.FamilyRankItemAdapter;
import com.telvivex.sdk.dal.FamilyInfo;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyRankFragment extends Fragment{
    /** 家族粉丝布局 */
    private RelativeLayout mainLayout;
    /** 加载状态 */
    private LinearLayout loadingView;
    /** 家族排行列表 */
    private ListView rankListView;
    /** 家族排行列表适配器 */
    private FamilyRankItemAdapter adapter;
    /** 家族排行列表数据 */
    private List<FamilyInfo> familyInfoList = new ArrayList<FamilyInfo>();
    private int category = 0;//榜单类别
    private int timespan = 1; //时间跨度 	默认为1


    /**
     * Values live on fields and are carried across system recreation through the saved state.
     */
    public static FamilyRankFragment newInstance(int cate,int index ){
        FamilyRankFragment fragment = new FamilyRankFragment();
        fragment.category = cate;
        fragment.timespan = index;
        return fragment;
    }

    //Fragment's LifeCycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, so the fields keep the values newInstance
        // set.
        if (savedInstanceState != null) {
            category = savedInstanceState.getInt("category", category);
            timespan = savedInstanceState.getInt("timespan", timespan);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or the restored values fall back to the
        // field defaults.
        outState.putInt("category", category);
        outState.putInt("timespan", timespan);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = (RelativeLayout)inflater.inflate(R.layout.xiu_frag_family_fans, container, false);
        //后台请求数据提示状态
        loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
        rankListView = (ListView)mainLayout.findViewById(R.id.familyRankList);
        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // The list starts empty and is filled only when the request succeeds.
        adapter = new FamilyRankItemAdapter(getActivity() ,new ArrayList<FamilyInfo>());
        rankListView.setAdapter(adapter);

        doGetFamilyRankTask();

        return mainLayout;
    }


    private void doGetFamilyRankTask(){
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the inside-rank request, there is no familyId; timespan is sent as "type".
        params.put("category", String.valueOf(category));
        params.put("type",String.valueOf(timespan));

        ApiClient.getInstance().getFamilyRankList(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                // The new list replaces the previous one, and the adapter is told to redraw before
                // the loading view is hidden.
                familyInfoList = ApiData.getInstance().doParseFamilyRankList(response);
                adapter.setFamilyInfoList(familyInfoList);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            }
        }, params,category);

    }


    /**
     * This only changes the field: the value is used by the next request and written out by the
     * next onSaveInstanceState.
     */
    public void setCategory(int category){
        this.category = category;
    }

}
