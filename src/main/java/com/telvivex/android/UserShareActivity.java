/*
 * Lists the shares of the user whose id arrives as the "userId" intent extra, with pull-to-refresh
 * and loading of further pages on scroll. Both paths call doGetShareData, and one apiHandler
 * handles every response. That handler reads the shared pager field to decide whether to replace
 * the list (page 1) or append to it. loadfinish blocks overlapping page requests, and isMaxPage
 * stops paging once a later page comes back empty. Tapping an item calls back through
 * gotoShareDetailAction, which opens ShareDetailActivity.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.adapter.HomeShareView2Adapter;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.intent.ShareDetailInterface;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserShareActivity extends TelvivexBaseActivity implements ShareDetailInterface {

    private UserShareActivity instance;
    private ListView mainListView;
    private HomeShareView2Adapter mListAdapter;
    private LinearLayout loadingView, addPageLayout;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * The 1-based page most recently requested. The response handler reads it when a response
     * arrives, so it must still match the request in flight.
     */
    private int pager = 1;
    /**
     * Starts true so scroll paging stays off until page 1 has loaded. It becomes false after page
     * 1 and true after an empty or null later page.
     */
    private boolean isMaxPage = true;
    /**
     * False while a request is in flight: doGetShareData clears it, and both callbacks set it back
     * to true.
     */
    private boolean loadfinish = true;

    private int userId ;
    private ApiHandler apiHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiu2_frag_user_share);
        // The id of the user whose shares are listed is read as an int extra; it is sent as
        // "hostId" with every page request.
        userId = this.getIntent().getExtras().getInt("userId");
        instance = this;
        // Stores the screen width, height and density in Utility's static fields.
        getScreenWidth();
        LinearLayout topNavBar = (LinearLayout) this
                .findViewById(R.id.top_nav_bar);
        ImageButton leftBtn = (ImageButton) topNavBar
                .findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                instance.finish();
            }

        });
        ((TextView) topNavBar.findViewById(R.id.home_tag_title))
                .setText("TA的作品");

        loadingView = (LinearLayout) this.findViewById(R.id.loading_view);
        mainListView = (ListView) this.findViewById(R.id.userShareList);


        mPtrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);

        mPtrFrame.setEnabledNextPtrAtOnce(true);
        final MaterialHeader header =new MaterialHeader(instance);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and
        // wraps its height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, Utility.dip2px(15), 0, Utility.dip2px(15));
        header.setPtrFrameLayout(mPtrFrame);
        mPtrFrame.setPinContent(true);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        // A refresh resets pager to 1, so the shared handler replaces the list and turns paging
        // back on.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pager = 1;
                doGetShareData(String.valueOf(pager));

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The library helper allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });


        mainListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the list's own handling.
                return false;
            }

        });
        // The two true arguments make the image loader pause while the list scrolls and while it
        // flings.
        mainListView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

                // Load the next page once the last row is visible
                int lastItemid = mainListView.getLastVisiblePosition();
                // totalItemCount includes the footer. With 10 rows plus the footer it is 11, so
                // the condition holds once the last visible position is 10, which is the footer.
                if (((lastItemid + 1) == totalItemCount) && (totalItemCount > 0)) {
                    if (loadfinish && !isMaxPage) {


                        addPageLayout.setVisibility(View.VISIBLE);
                        // The page count goes up before the request; a failed request moves it
                        // back, so that page is asked for again.
                        pager++;
                        doGetShareData(String.valueOf(pager));

                    }
                }

            }
        });


        // The footer is added before setAdapter, which older ListView versions require.
        addPageLayout = Utility.addPageProgressBarLayout(instance);
        mainListView.addFooterView(addPageLayout);

        mListAdapter = new HomeShareView2Adapter(instance);

        mainListView.setAdapter(mListAdapter);

        // A single handler serves page 1, refreshes and later pages, and tells them apart only by
        // the current pager value.
        apiHandler = new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                List<ShareBo> shareBoList = ApiData.getInstance().doParseUserBoList (response);

                mPtrFrame.refreshComplete();
                loadingView.setVisibility(View.GONE);
                // For example, a refresh sets pager to 1, the result replaces whatever rows were
                // shown, and isMaxPage becomes false so scrolling can ask for page 2.
                if (pager==1){
                    mListAdapter.setShareBoList(shareBoList);
                    mListAdapter.notifyDataSetChanged();
                    isMaxPage = false;
                }else{
                    addPageLayout.setVisibility(View.GONE);
                    // A null or empty later page marks the end. After that, scroll loads stay off
                    // until a refresh loads page 1 again.
                    if (shareBoList != null && shareBoList.size() > 0) {

                        mListAdapter.addShareBoList(shareBoList);
                        mListAdapter.notifyDataSetChanged();
                        addPageLayout.setVisibility(View.GONE);

                    } else {
                        isMaxPage = true;
                    }
                }
                loadfinish = true;
            }
            @Override
            public void onFailure(Throwable error, String content){

                // The footer progress stays visible after a failed page load; the busy flag, the
                // page count and the refresh state are reset.
                if (pager > 1) {
                    pager--;
                }
                loadfinish = true;

                mPtrFrame.refreshComplete();
                Utility.closeProgressDialog();
            }

        };

        doGetShareData("1");

    }

    /**
     * Marks a request as in flight, then asks for one page of ten shares of the listed user. The
     * page number arrives as a string, so the initial call passes "1" directly.
     */
    private void doGetShareData (final String pageNo){

        loadfinish = false;

        Map<String, String> pas = new HashMap<>();
        pas.put("pageNo", pageNo);
        pas.put("pageSize","10");
        pas.put("hostId",String.valueOf(userId));

        ApiClient.getInstance().getUserShareList(apiHandler, pas);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the pixel width and height of the default display plus the resource density, and
     * stores all three in Utility's static fields.
     */
    private void getScreenWidth() {

        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                localDisplayMetrics);
        int i = localDisplayMetrics.widthPixels;
        int j = localDisplayMetrics.heightPixels;

        Utility.scale = getResources().getDisplayMetrics().density;
        Utility.screenHeight = j;
        Utility.screenWidth = i;
    }

    /**
     * The ShareBo is placed in the intent under "shareBo", so it has to be a Serializable or
     * Parcelable type for this putExtra call to compile.
     */
    public void gotoShareDetailAction(ShareBo shareBo) {
        Intent intent = new Intent(instance, ShareDetailActivity.class);
        intent.putExtra("shareBo", shareBo);
        IntentUtils.startPreviewActivity(instance, intent);
    }
}
