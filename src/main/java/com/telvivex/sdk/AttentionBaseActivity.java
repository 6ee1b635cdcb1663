/*
 * Lists the rooms a user follows, paging 20 at a time as the user scrolls to the end. The target
 * user comes from a string "userId" extra, defaulting to the signed-in user, and decides the
 * title. onResume restarts from page 1, and the last-item listener requests the next page.
 * doGetDataTask's callback replaces or extends fansList and hands it to AttListAdapter. Subclasses
 * supply the row-click and search behavior by overriding the two empty hooks.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.sdk.adapter.AttListAdapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 关注列表
public class AttentionBaseActivity extends TelvivexBaseActivity {
    protected AttentionBaseActivity instance;
    private ImageButton leftBtn;

    private PullToRefreshListView pListView;
    private ListView mListView;
    private List<Room> fansList = new ArrayList<Room>();
    private AttListAdapter fansListAdapter;
    private LinearLayout loadingView; // 读取数据中视图

    private int userId = 0;
    private int pagerNo = 1;
    private int pagerSize = 20;

    /**
     * Empty hook called with the clicked row's manager id; subclasses override it to act on that
     * user.
     */
    public void goUserDetailAction(int userId) {
    }

    public void goSearchAction() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        setContentView(R.layout.xiu2_activity_user_attention);
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("userId") != null) {
            // A non-numeric extra makes parseInt throw NumberFormatException.
            userId = Integer.parseInt(getIntent().getExtras().getString("userId"));
        } else {
            userId = Utility.user.getUserid();
        }

        LinearLayout topNavBar = (LinearLayout) findViewById(R.id.top_nav_bar);
        TextView navTitle = (TextView) topNavBar.findViewById(R.id.home_tag_title);
        navTitle.setText(R.string.follows_me);
        // Viewing someone else's follows replaces the resource title with a fixed one.
        if (userId != Utility.user.getUserid()) {
            navTitle.setText("TA的关注");
        }
        leftBtn = (ImageButton) topNavBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });

        pListView = (PullToRefreshListView) findViewById(R.id.followList);
        pListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                pagerNo++;
                doGetDataTask(String.valueOf(userId));
            }
        });
        mListView = pListView.getRefreshableView();
        fansListAdapter = new AttListAdapter(instance, 2);
        mListView.setAdapter(fansListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is reduced by one before indexing fansList, so the first row does not
                // map to a room; the lookup relies on fansList matching what was given to the
                // adapter.
                Room _room = fansList.get(position - 1);
                goUserDetailAction(_room.getMngerid());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1, which replaces fansList rather than appending to it.
        pagerNo = 1;
        doGetDataTask(String.valueOf(userId));
    }

    private void doGetDataTask(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("pageNo", String.valueOf(pagerNo));
        params.put("pageSize", String.valueOf(pagerSize));
        ApiClient.getInstance().getAttentions(new ApiHandler() {

            @Override
            public void onSuccess(String jsonData) {
                List<Room> tmpRoomList = ApiData.getInstance().getAttentions(jsonData);
                if (tmpRoomList.size() > 0) {
                    // The page-1 reply becomes fansList itself, and later pages are added onto
                    // that same list. An empty reply changes nothing, though pagerNo has already
                    // advanced.
                    if (pagerNo == 1) {
                        fansList = tmpRoomList;
                    } else {
                        fansList.addAll(tmpRoomList);
                    }
                    fansListAdapter.setUserList(fansList);
                    fansListAdapter.notifyDataSetChanged();
                }
                loadingView.setVisibility(View.GONE);
            }
        }, params);
    }

}
