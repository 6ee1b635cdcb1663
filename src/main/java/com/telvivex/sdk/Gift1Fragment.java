/*
 * Shows one tab of gift grids in a paged view with a circle indicator, choosing the gifts by the
 * partner id and tab index passed through newInstance. Gifts come from a per-partner table
 * manager, except for the package tab, which converts Utility.packageBoList entries into Gift
 * objects. Only that tab registers a receiver on the application context. Its broadcast triggers
 * doGetPackageInfo, which fetches the packages again, rebuilds the list and refreshes the adapter,
 * and onDestroy unregisters the receiver when one was created.
 */
package com.telvivex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvivex.sdk.adapter.GiftFragmentAdapter;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sqllite.Gift11TableManager;
import com.telvivex.sdk.sqllite.Gift51TableManager;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.sqllite.Gift98TableManager;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.ChildViewPager2;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gift1Fragment extends Fragment {

    /**
     * Each array maps a tab index to the gift type queried for that partner; an index past the
     * array's end throws ArrayIndexOutOfBoundsException.
     */
    private final static int[] CONTENT_51 = new int[]{6, 1, 2, 3, 4, 5};
    /**
     * Type 10 in this table is not looked up but built from the user's packages.
     */
    private final static int[] CONTENT_55 = new int[]{6, 4, 2, 3, 5, 10};
    private final static int[] CONTENT_98 = new int[]{1, 2, 5};
    private PageIndicator mIndicator;
    private RelativeLayout mLayout;
    private ChildViewPager2 mPager;
    private GiftFragmentAdapter mAdapter;
    private int _index = 0;
    /**
     * Replaced by the argument in onCreateView; any value other than 51, 98 or 11 uses the
     * CONTENT_55 table.
     */
    private int _parterId = 55;

    private List<Gift> giftList = new ArrayList<Gift>();
    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void onDestroy() {
        try {
            // Only the package tab creates a receiver, so the other tabs skip unregistering.
            if (receiveBroadCast != null) {
                getActivity().getApplicationContext().unregisterReceiver(receiveBroadCast);
            }
        } catch (Exception e) {
            // Errors are logged only when they carry a message.
            if (e.getMessage() != null) {
                Log.e("onDestroy error", e.getMessage());
            }
        }

        super.onDestroy();
    }

    public ViewPager getChildViewPager() {
        return mPager;
    }

    public static Gift1Fragment newInstance(int index, int parterId) {
        Gift1Fragment fragment = new Gift1Fragment();
        // Retaining the instance keeps mLayout across re-creation, and onCreateView reuses it.
        fragment.setRetainInstance(true);

        Bundle args = new Bundle();
        args.putInt("_index", index);
        args.putInt("_parterId", parterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _index = getArguments().getInt("_index");
        _parterId = getArguments().getInt("_parterId");
        // A cached layout is detached and returned, so the gift list and receiver below are set up
        // once per instance.
        if (mLayout != null) {
            ViewGroup parent = (ViewGroup) mLayout.getParent();
            if (parent != null) {
                parent.removeView(mLayout);
            }
            return mLayout;
        }
        mLayout = (RelativeLayout) inflater.inflate(R.layout.xiu_frag_room_gift_new, container, false);
        if (_parterId == 51) {
            giftList = Gift51TableManager.getInstance().getGiftListByType(CONTENT_51[_index]);
        } else if (_parterId == 98) {
            giftList = Gift98TableManager.getInstance().getGiftListByType(CONTENT_98[_index]);
        } else if (_parterId == 11) {
            // Partner 11 ignores the tab index and shows every gift.
            giftList = Gift11TableManager.getInstance().getAllGiftList();
        } else {
            if (CONTENT_55[_index] != 10) {
                giftList = Gift55TableManager.getInstance().getGiftListByType(CONTENT_55[_index]);
            } else {
                // With no packages, only the empty-package tip is made visible and no receiver is
                // registered for this tab.
                if (Utility.packageBoList != null && Utility.packageBoList.size() > 0) {
                    for (PackageBo packageBo : Utility.packageBoList) {
                        Gift _gift = new Gift();
                        // Combines the package and gift ids into one id; for example, package 3
                        // and gift 42 give 30042.
                        _gift.setStageid(packageBo.getPackageId() * 10000 + packageBo.getGiftId());
                        _gift.setStagename(packageBo.getPackageName());
                        _gift.setImageurl(packageBo.getPackagePic());
                        _gift.setPrice(packageBo.getPackagePrice());
                        _gift.setStagetype(10);
                        _gift.setOrdernum(packageBo.getOrderNum());
                        _gift.setUnit(packageBo.getPackageUnit() == null ? "" : packageBo.getPackageUnit());
                        _gift.setNum(packageBo.getPackageNum());
                        _gift.setPackageKind(packageBo.getPackageKind());
                        giftList.add(_gift);
                    }
                    receiveBroadCast = new ReceiveBroadCast();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.telvivex.user.PACKAGECHANGE");
                    // Registered on the application context, matching the context onDestroy
                    // unregisters from.
                    getActivity().getApplicationContext().registerReceiver(receiveBroadCast, intentFilter);
                } else {
                    mLayout.findViewById(R.id.nopackage_tips).setVisibility(View.VISIBLE);
                }
            }
        }
        mAdapter = new GiftFragmentAdapter(getChildFragmentManager(), getActivity());
        mAdapter.setGiftList(giftList);
        mPager = (ChildViewPager2) mLayout.findViewById(R.id.room_gift_pager11);
        mPager.setAdapter(mAdapter);
        // The offscreen limit equals the page count, so every grid page stays built while swiping.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mIndicator = (CirclePageIndicator) mLayout.findViewById(R.id.room_gift_indicator11);
        mIndicator.setViewPager(mPager);

        return mLayout;
    }

    /**
     * Called from the package-change broadcast. It replaces Utility.packageBoList with the parsed
     * list, or with an empty list when parsing yields null or nothing, then rebuilds giftList from
     * scratch.
     */
    private void doGetPackageInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().doPackageGetAction(new ApiHandler() {

            @Override
            public void onSuccess(String jsonData) {
                List<PackageBo> tmpPackageBoList = null;
                tmpPackageBoList = ApiData.getInstance().doParsePackageBoList(jsonData);
                if (tmpPackageBoList != null && tmpPackageBoList.size() > 0) {
                    Utility.packageBoList = tmpPackageBoList;
                } else {
                    Utility.packageBoList = new ArrayList<PackageBo>();
                }
                giftList = new ArrayList<Gift>();
                if (Utility.packageBoList != null && Utility.packageBoList.size() > 0) {
                    for (PackageBo packageBo : Utility.packageBoList) {
                        Gift _gift = new Gift();
                        _gift.setStageid(packageBo.getPackageId() * 10000 + packageBo.getGiftId());
                        _gift.setStagename(packageBo.getPackageName());
                        _gift.setImageurl(packageBo.getPackagePic());
                        _gift.setPrice(packageBo.getPackagePrice());
                        _gift.setStagetype(10);
                        _gift.setOrdernum(packageBo.getOrderNum());
                        _gift.setUnit(packageBo.getPackageUnit() == null ? "" : packageBo.getPackageUnit());
                        _gift.setNum(packageBo.getPackageNum());
                        _gift.setPackageKind(packageBo.getPackageKind());
                        giftList.add(_gift);
                    }
                } else {
                    // The empty-package tip is made visible when no packages remain.
                    mLayout.findViewById(R.id.nopackage_tips).setVisibility(View.VISIBLE);
                }
                // The adapter is handed the new list object, since giftList was reassigned above.
                mAdapter.setGiftList(giftList);
                mAdapter.notifyDataSetChanged();
            }
        }, params);
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            doGetPackageInfo();
        }
    }
}
