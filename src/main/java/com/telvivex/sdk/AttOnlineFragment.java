/*
 * Shows the current user's followed rooms that are live, in a pull-to-refresh list inside a panel
 * whose height follows the row count. onCreateView builds the view once, registers a broadcast
 * receiver and requests page 1. attentionsHandler parses each reply and either replaces or appends
 * to the AttOnlineAdapter rooms, depending on pullType. Pulling down resets to page 1 and fetches
 * again, while pulling up or reaching the last row only raises the adapter's shown page count. A
 * "com.telvivex.attchange" broadcast triggers a fresh page-1 load, and the host activity must
 * implement AttOnlineInterface to handle closing and the random-room action.
 */
package com.telvivex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.AttOnlineAdapter;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttOnlineFragment extends Fragment {
    /**
     * 0 makes the next reply replace the adapter's rooms; 1 makes it append them.
     */
    private int pullType = 0;
    /**
     * 1-based page count passed to the adapter's showPager; the server requests in this class
     * always ask for page 1.
     */
    private int pager = 1;
    private ApiHandler attentionsHandler;
    private PullToRefreshListView mPullRefreshListView;
    private AttOnlineAdapter mListAdapter;
    private ListView mainListView;
    /**
     * Time of the last reply that changed the list; getLastUpdateTime measures the label from it.
     */
    private Date refreshDate;
    private TextView noAttText;
    private ImageView noAttImageView;
    private RelativeLayout fragAttLay;
    private int userId = 0;
    private AttOnlineInterface attOnlineInterface;
    private RelativeLayout mainLayout;
    private LinearLayout loadingView; // 读取数据中视图

    /**
     * Created and registered in onCreateView, unregistered in onDestroy.
     */
    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so it cannot escape onDestroy.
        try {
            getActivity().unregisterReceiver(receiveBroadCast);
        } catch (Exception e) {
        }
    }

    public AttOnlineFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout built earlier is detached from its old parent and reused, so the receiver
        // registration and the first request below run only once per fragment instance.
        if(mainLayout != null){
            ViewGroup parent = (ViewGroup) mainLayout.getParent();
            if (parent != null) {
                parent.removeView(mainLayout);
            }
            return mainLayout;
        }

        userId = Utility.user.getUserid();
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvivex.attchange");
        getActivity().registerReceiver(receiveBroadCast, intentFilter);

        // Throws ClassCastException if the host activity does not implement AttOnlineInterface.
        attOnlineInterface = (AttOnlineInterface) getActivity();
        refreshDate = new Date();

        mainLayout = (RelativeLayout) inflater.inflate(R.layout.xiu2_frag_att_online, container, false);
        TextView title = (TextView) mainLayout.findViewById(R.id.home_tag_title);
        title.setText("正在直播");

        ImageButton colseBtn = (ImageButton) mainLayout.findViewById(R.id.nav_right_btn);
        colseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attOnlineInterface.closeAttOnlineFragment();
            }
        });

        loadingView = (LinearLayout) mainLayout.findViewById(R.id.loading_view);
        fragAttLay = (RelativeLayout) mainLayout.findViewById(R.id.frag_att_lay);
        mPullRefreshListView = (PullToRefreshListView) mainLayout.findViewById(R.id.attOnlineList);
        // refreshDate was just set to now, so the label starts in its seconds form.
        mPullRefreshListView.setLastUpdatedLabel(getLastUpdateTime());
        mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                refreshView.setLastUpdatedLabel(getLastUpdateTime());
            }
        });

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: replace mode, page 1, and a new server request.
                refreshView.setLastUpdatedLabel(getLastUpdateTime());
                pullType = 0;
                pager = 1;
                mListAdapter.showPager(pager);
                doGetRoomData(String.valueOf(pager));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No request is made here; the adapter just shows one more page of rooms it
                // already holds and redraws.
                pullType = 1;
                pager++;
                mListAdapter.showPager(pager);
                mListAdapter.notifyDataSetChanged();
            }

        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                pullType = 1;
                pager++;
                mListAdapter.showPager(pager);
                mListAdapter.notifyDataSetChanged();
            }
        });

        mainListView = mPullRefreshListView.getRefreshableView();
        mListAdapter = new AttOnlineAdapter(getActivity());
        mainListView.setAdapter(mListAdapter);

        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mPullRefreshListView.setOnScrollListener(listener);
        attentionsHandler = new ApiHandler() {

            @Override
            public void onSuccess(String jsonData) {
                // total is read alongside the room list and is used only when the list is empty,
                // to choose which empty-state image to show.
                int total = ApiData.getInstance().doGetInfoListSize(jsonData);
                List<Room> tmpRoomList = ApiData.getInstance().getAttentionsOnline(jsonData);
                // The refresh indicator is stopped before the result is examined, so it also ends
                // when the list is empty.
                mPullRefreshListView.onRefreshComplete();
                if (tmpRoomList.size() > 0) {
                    refreshDate = new Date();
                    if (pullType == 0){
                        mListAdapter.setRoomList(tmpRoomList);
                    }else{
                        mListAdapter.addRoomList(tmpRoomList);
                    }
                    mListAdapter.showPager(pager);
                    // Panel height follows the new item count; for example, 2 rooms give 120dip,
                    // and 5 or more give 300dip.
                    refreshHeight(mListAdapter.getCount());
                    mListAdapter.notifyDataSetChanged();
                    noAttImageView.setVisibility(View.GONE);
                    noAttText.setVisibility(View.GONE);
                } else {
                    // An empty reply sizes the panel as if it had three rows, 180dip.
                    refreshHeight(3);
                    // The empty-state views apply only to a replacing load; an empty appending
                    // load leaves the current list and views as they are.
                    if (pullType == 0) {
                        refreshDate = new Date();
                        noAttImageView.setVisibility(View.VISIBLE);

                        // With Utility.IS_LOGIN set and a positive total, the alternate image is
                        // shown without the text; otherwise the clickable text, which leads to
                        // doRoomInRandomAction, is shown as well.
                        if (Utility.IS_LOGIN && total > 0) {
                            noAttImageView.setImageResource(R.drawable.xiu2_att_no_online);
                            noAttText.setVisibility(View.GONE);
                        } else {
                            noAttText.setVisibility(View.VISIBLE);
                            noAttImageView.setImageResource(R.drawable.xiu2_att_no_online_1);
                        }

                        // Setting the empty list clears any rooms left from an earlier load.
                        mListAdapter.setRoomList(tmpRoomList);
                        mListAdapter.showPager(pager);
                        mListAdapter.notifyDataSetChanged();
                    }
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only the pull indicator is stopped; the list and the loading view stay as they
                // were.
                mPullRefreshListView.onRefreshComplete();
            }
        };

        // The handler reads noAttImageView and noAttText, which are looked up just after this
        // call.
        doGetRoomData("1");

        noAttImageView = (ImageView) mainLayout.findViewById(R.id.no_att_tips);
        noAttText = (TextView) mainLayout.findViewById(R.id.no_att_text);
        noAttText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attOnlineInterface.doRoomInRandomAction();
            }
        });

        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Maps a row count to the panel height: 1 to 4 rows give 60dip per row (3 rows give 180dip),
     * and 0, negative, or 5 and more rows give 300dip, each converted with Utility.dip2px.
     */
    private void refreshHeight(int rowNum) {
        if (rowNum < 5 && rowNum > 0) {
            int heigth = rowNum * 60;
            fragAttLay.getLayoutParams().height = Utility.dip2px(heigth);
        } else {
            fragAttLay.getLayoutParams().height = Utility.dip2px(300);
        }
    }

    /**
     * The argument shadows the pager field; the page size is fixed at 200, and userId is read from
     * Utility.user on each call rather than from the field.
     */
    private void doGetRoomData(String pager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", pager);
        params.put("pageSize", "200");
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        params.put("sid", "0");
        ApiClient.getInstance().getAttentions(attentionsHandler, params);
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds a relative label from refreshDate. Hours and minutes appear only when positive, and
     * seconds only when both are zero, shown one higher. For example, 3,725,000 ms gives 1 hour
     * and 2 minutes, and 4,500 ms gives 5 seconds, each followed by the fixed suffix.
     */
    private String getLastUpdateTime() {
        java.util.Date _now = new java.util.Date(); // 获取当前日期对象
        long diff = _now.getTime() - refreshDate.getTime();
        long _hour = diff / (1000 * 60 * 60);
        long _mini_temp = diff % (1000 * 60 * 60);
        long _mini = _mini_temp / (1000 * 60);
        long _second_temp = diff % (1000 * 60);
        long _second = _second_temp / 1000;
        StringBuffer bufferTime = new StringBuffer();
        if (_hour > 0) {
            bufferTime.append(String.valueOf(_hour) + "小时");
        }
        if (_mini > 0) {
            bufferTime.append(String.valueOf(_mini) + "分钟");
        }
        if ((_hour == 0) && (_mini == 0) && (_second >= 0)) {
            bufferTime.append(String.valueOf(_second + 1) + "秒");
        }
        bufferTime.append("前更新");
        return bufferTime.toString();
    }

    /**
     * On the attchange broadcast, it refreshes the user id and reloads page 1 in replace mode.
     */
    private class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            userId = Utility.user.getUserid();
            pullType = 0;
            doGetRoomData("1");
        }
    }

}
