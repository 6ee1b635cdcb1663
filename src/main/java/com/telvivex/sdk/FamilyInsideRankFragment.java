/*
 * Loads one family's internal ranking and shows it in a ListView. newInstance stores category,
 * timespan and familyId both on fields and in the arguments, and onCreate reads them back from the
 * arguments. onCreateView inflates the layout, installs an empty adapter and fires the request.
 * The success callback then hands the parsed list to the adapter and hides the loading view.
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

import com.telvivex.sdk.adapter.FamilyInsideRankItemAdapter;
import com.telvivex.sdk.dal.FamilyInsideRank;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyInsideRankFragment extends Fragment{
    /** 家族粉丝布局 */
    private RelativeLayout mainLayout;
    /** 加载状态 */
    private LinearLayout loadingView;
    /** 家族排行列表 */
    private ListView rankListView;
    /** 家族排行列表适配器 */
    private FamilyInsideRankItemAdapter adapter;
    /** 家族排行列表数据 */
    private List<FamilyInsideRank> familyInsideRankList = new ArrayList<FamilyInsideRank>();


    private int category = 0;//榜单类别
    private int timespan = 1; //时间跨度 	默认为1
    /**
     * These defaults last only for an instance built without newInstance, because onCreate
     * otherwise overwrites them from the arguments.
     */
    private int familyId = 1; //family id


    /**
     * Arguments are kept in the fragment's Bundle as well as on fields, so a fragment the system
     * recreates keeps its category, timespan and familyId.
     */
    public static FamilyInsideRankFragment newInstance(int cate,int index,int id ){
        FamilyInsideRankFragment fragment = new FamilyInsideRankFragment();
        fragment.category = cate;
        fragment.timespan = index;
        fragment.familyId = id;
        Bundle args = new Bundle();
        args.putInt("category", cate);
        args.putInt("timespan", index);
        args.putInt("familyId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The field is passed as the default, so a missing key keeps the current value instead
            // of resetting it to 0.
            category = args.getInt("category", category);
            timespan = args.getInt("timespan", timespan);
            familyId = args.getInt("familyId", familyId);
        }
    }


    //Fragment's LifeCycle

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
        // The adapter starts empty so the list can be shown at once; rows appear only after
        // onSuccess supplies data.
        adapter = new FamilyInsideRankItemAdapter(getActivity() ,new ArrayList<FamilyInsideRank>());
        rankListView.setAdapter(adapter);

        // The request runs on every onCreateView, so rebuilding the view fetches the ranking
        // again.
        doGetFamilyInsideRankTask();
        return mainLayout;

    }

    private void doGetFamilyInsideRankTask(){
        Map<String, String> params = new HashMap<String, String>();
        // timespan is sent under the key "type", and category is also passed as the last argument
        // of getFamilyInsideRankList.
        params.put("category", String.valueOf(category));
        params.put("type",String.valueOf(timespan));
        params.put("familyId",String.valueOf(familyId));

        ApiClient.getInstance().getFamilyInsideRankList(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                // The parsed list replaces the old list rather than being appended to it. Only
                // success is overridden here, so this is the only place where the loading view is
                // hidden.
                familyInsideRankList = ApiData.getInstance().doParseFamilyInsideRankList(response);
                adapter.setFamilyInsideRankList(familyInsideRankList);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            }

        }, params,category);

    }

    /**
     * The new category is not fetched right away; it is used by the next request, which starts in
     * the next onCreateView.
     */
    public void setCategory(int category){
        this.category = category;
        // Updating the arguments as well lets a fragment the system recreates pick up the new
        // category in onCreate.
        if (getArguments() != null) {
            getArguments().putInt("category", category);
        }
    }

}
