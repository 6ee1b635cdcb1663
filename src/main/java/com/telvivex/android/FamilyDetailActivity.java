/*
 * Shows one family's profile screen, starting from a FamilyInfo passed in the launching Intent.
 * onCreate then starts up to three requests that fill the screen: the family's host rooms, the
 * avatars of its managers, and, for a logged-in user, that user's membership and badge state.
 * Every handler reads the familyInfo field, and it is replaced with a new object each time the
 * membership detail arrives, so taps made after that use the server's copy. The join/quit button
 * does nothing until that detail response sets isDataLoadFinish. Buying, wearing, joining and
 * quitting each post to ApiClient, then change labels or fetch the detail again in their success
 * callbacks.
 */
package com.telvivex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.adapter.FamilyDetailHostGridAdapter;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.dal.FamilyInfo;
import com.telvivex.sdk.dal.FamilyManager;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sqllite.GroupIm;
import com.telvivex.sdk.util.DateUtil;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyAlertFamilyBuyDialog;
import com.telvivex.sdk.views.MyAlertSingleDialog;
import com.telvivex.sdk.views.MyAlertTwoDialog;
import com.telvivex.sdk.views.NoScrollGridView;
import com.telvivex.sdk.views.VerticalTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 用于展示家族详情
 */
public class FamilyDetailActivity extends TelvivexBaseActivity {

    /**
     * Holds this activity so the anonymous listeners and API callbacks can pass it as a Context.
     */
    private FamilyDetailActivity instance;
    private LinearLayout         navBar;
    private ImageButton          leftBtn;
    private TextView             rightBtn;
    private ImageView            navDevideImg;
    private ImageView            familyImage;
    private NoScrollGridView     familyGridView;
    private FamilyDetailHostGridAdapter familyGridViewAdapter;
    /**
     * The five manager avatar slots. doGetFamilyHostManagerList fills them in sorted order and
     * stores each manager id in the view tag that clickImg reads.
     */
    private ImageView            familyManagerImg1, familyManagerImg2,
            familyManagerImg3, familyManagerImg4, familyManagerImg5;
    /**
     * Rows of the "my family" panel: role text, badge title, badge state (which is also the wear
     * toggle) and badge expiry date.
     */
    private TextView             familyMeTextView1, familyMeTextView2,
            familyMeTextView3, familyMeTextView4;
    private RelativeLayout       familyMeLay;
    private TextView             familyIconTextView;
    private Button               familyBuyBtn;
    /* 家族房间 */
    private TextView             familyRoomTextView, familyFansRoomTextView;
    private View                 familyDevideView;

    /**
     * Starts as the Intent extra and is swapped for a freshly parsed instance on every successful
     * doGetFamilyDetail reply.
     */
    private FamilyInfo            familyInfo;

    protected DisplayImageOptions options          = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.xiu_default_avatar)
    .showImageOnFail(R.drawable.xiu_default_avatar)
    .showImageOnLoading(R.drawable.xiu_default_avatar).cacheInMemory(true)
    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Set only by a successful doGetFamilyDetail reply. Until then the join/quit button ignores
     * taps, so it never acts on the join flag carried in the Intent.
     */
    private Boolean               isDataLoadFinish = false;
    /**
     * The grid adapter and the grid click listener share this list by reference, so a grid
     * position indexes straight into it.
     */
    private List<Room> roomList         = new ArrayList<Room>();

    /* 当前选择的月数 */
    private int                   monthNum         = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.xiu2_activity_family_detail);
        // The "FamilyInfo" extra is required; when it is null the activity closes at once and none
        // of the views, listeners or requests below are set up.
        familyInfo = (FamilyInfo) this.getIntent().getExtras().get("FamilyInfo");

        if (familyInfo == null) {
            instance.finish();
            return;
        }

        /* 1.初始化标题 */
        navBar = (LinearLayout) this.findViewById(R.id.nav_bar);
        TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
        // Falls back to the generic family string resource when the name is null or empty; a name
        // of "" shows R.string.family.
        if (familyInfo.getFamilyName() != null
                && !familyInfo.getFamilyName().equals("")) {
            titleView.setText(familyInfo.getFamilyName());
        } else {
            titleView.setText(R.string.family);
        }

        // The back button only finishes this activity; in-flight requests are not cancelled here.
        leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyDetailActivity.this.finish();
            }
        });

        rightBtn = (TextView) navBar.findViewById(R.id.logig_right_text);
        rightBtn.setText("加入");
        // A guest gets the login prompt. A logged-in user's tap is ignored until the detail has
        // loaded; after that it opens the quit confirmation for members and the join confirmation
        // otherwise.
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.IS_LOGIN) {
                    TelvivexUtil.showLoginAlertDialog(FamilyDetailActivity.this.instance, "请先登录", "请先登录",
                            "确定");
                } else {
                    if (isDataLoadFinish) {
                        if(familyInfo.getIsJoin()){
                            showConfirmQuitAlert();
                        }else{
                            showConfirmJoinAlert();
                        }
                    }
                }
            }
        });
        navDevideImg = (ImageView) navBar.findViewById(R.id.nav_right_devide);

        // Provisional label taken from the Intent's join flag; doGetFamilyDetail later rewrites it
        // from the server's answer.
        if(familyInfo.getIsJoin()){
            rightBtn.setText("退出");
        }
        
        /* 2.初始化数据 */
        familyImage = (ImageView) findViewById(R.id.family_pic);
        ImageLoader.getInstance().displayImage(familyInfo.getFamilyPic(),
                familyImage);

        TextView familyName = (TextView) findViewById(R.id.family_name);
        familyName.setText(familyInfo.getFamilyName());

        TextView familyHostNumView = (TextView) findViewById(R.id.family_host_static);
        familyHostNumView.setText("主播：" + familyInfo.getFamilyHostcount() + "       成员："
                + familyInfo.getFamilyUsercount());

        TextView createTimeView = (TextView) findViewById(R.id.family_create_time);
        // getCreateTime() is passed to Date(long), so it is treated as milliseconds since the
        // epoch before being formatted as a date.
        createTimeView.setText("创建时间："
                + DateUtil.formatToYYYYMMDD(new Date(familyInfo.getCreateTime())));

        familyGridView = (NoScrollGridView) findViewById(R.id.familyGridView);

        /* 家族房间Gridview的Click监听 */
        familyGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The position maps directly into roomList because the adapter was built
                        // on that same list object.
                        Room room = roomList.get(position);
                        Intent intent = new Intent(instance, RoomActivity.class);
                        intent.putExtra("room", room);
                        instance.startActivity(intent);
                    }
                });

        /* 家族主播房间的adapter */
        familyGridViewAdapter = new FamilyDetailHostGridAdapter(instance, roomList);
        familyGridView.setAdapter(familyGridViewAdapter);
        familyGridView.setFocusable(false);
        // 滚动时暂停加载图片
        familyGridView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true) {
            // onScroll is overridden to do nothing; pausing is driven by scroll-state changes,
            // which this override leaves untouched.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        familyManagerImg1 = (ImageView) findViewById(R.id.family_manager_img1);
        familyManagerImg2 = (ImageView) findViewById(R.id.family_manager_img2);
        familyManagerImg3 = (ImageView) findViewById(R.id.family_manager_img3);
        familyManagerImg4 = (ImageView) findViewById(R.id.family_manager_img4);
        familyManagerImg5 = (ImageView) findViewById(R.id.family_manager_img5);

        // All five avatars share clickImg, which opens the user whose id is stored in the tapped
        // view's tag.
        familyManagerImg1.setOnClickListener(clickImg);
        familyManagerImg2.setOnClickListener(clickImg);
        familyManagerImg3.setOnClickListener(clickImg);
        familyManagerImg4.setOnClickListener(clickImg);
        familyManagerImg5.setOnClickListener(clickImg);

        VerticalTextView verticalTextView = (VerticalTextView) findViewById(R.id.family_VerticalTextView1);
        verticalTextView.setTextColor(getResources().getColor(R.color.white));
        verticalTextView.setTextSize(14);
        verticalTextView.setText("族长");

        VerticalTextView verticalTextView2 = (VerticalTextView) findViewById(R.id.family_VerticalTextView2);
        verticalTextView2.setTextColor(getResources().getColor(R.color.white));
        verticalTextView2.setTextSize(12);
        verticalTextView2.setText("副族长");

        /* 家族排行榜 */
        TextView familyInsideRankText = (TextView) findViewById(R.id.family_rank_text);
        familyInsideRankText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance,
                        FamilyInsideRankActivity.class);
                intent.putExtra("familyId", familyInfo.getFamilyId());
                IntentUtils.startPreviewActivity(instance, intent);
            }
        });

        /* 家族荣誉 */
        TextView familyHornorText = (TextView) findViewById(R.id.family_hornor_text);
        familyHornorText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(instance, FamilyHornorActivity.class);
                intent.putExtra("familyId", familyInfo.getFamilyId());
                IntentUtils.startPreviewActivity(instance, intent);
            }
        });

        /* 初始化 我的家族布局 */
        familyMeLay = (RelativeLayout) findViewById(R.id.family_detail_me_lay);
        familyMeTextView1 = (TextView) findViewById(R.id.family_detail_me_text1);
        familyMeTextView2 = (TextView) findViewById(R.id.family_detail_me_text2);
        familyMeTextView3 = (TextView) findViewById(R.id.family_detail_me_text3);
        familyMeTextView4 = (TextView) findViewById(R.id.family_detail_me_text4);
        familyIconTextView = (TextView) findViewById(R.id.family_icon);
        familyBuyBtn = (Button) findViewById(R.id.buy_btn);
        /* 初始化家族图标 */
        familyIconTextView.setText(familyInfo.getFamilyLogo());

        /* 佩戴操作 */
        familyMeTextView3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPeidaiAction();
            }
        });

        /* 执行购买操作 */
        familyBuyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying is offered only when the current familyInfo says the user is a member;
                // everyone else gets a toast.
                if (familyInfo.getIsJoin()) {
                    showBuyBedgeAlert();
                }else{
                    Utility.showToast(instance, "您不是该家族成员!");
                }
            }
        });

        /*
         * 获取主播房间列表
         * */
        Utility.showProgressDialog(instance, "加载中...", "加载中...");
        // The progress dialog opened above is closed only by the room-list success callback. The
        // manager and detail requests run alongside it, and nothing orders their replies. Only
        // page "1" is requested.
        doGetFamilyHostRoomList("1");

        /*
         * 获取家族管理者列表
         * */
        doGetFamilyHostManagerList();

        /*
         * 获取我的家族详情
         * */
        if (Utility.IS_LOGIN) {
            // The detail request sends Utility.user's id, so guests skip it, and for them
            // isDataLoadFinish stays false.
            doGetFamilyDetail();
        }

        familyRoomTextView = (TextView) findViewById(R.id.family_room_lay_view1);
        familyFansRoomTextView = (TextView) findViewById(R.id.family_room_lay_view3);

        // Divider shown with the fans-room entry when the detail reply says the user is a member.
        familyDevideView = findViewById(R.id.family_room_lay_view2);
        familyRoomTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The family's own room id is resolved through the room search first, because
                // RoomActivity needs a full Room object.
                doInRoomById(String.valueOf(familyInfo.getFamilyRoomid()));
            }
        });

        /* 家族粉丝房 */
        familyFansRoomTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The family id is used as the fans group id for the local lookup.
                doImInAction(String.valueOf(familyInfo.getFamilyId()));
            }
        });

    }// onCreate
    
    /**
     * 进入家族粉丝房
     */
    public void doImInAction(String groupId) {
        // Uses LitePal to query the locally stored group rows for the current user and this group
        // id. The first match opens the chat room, and no match shows an error toast. Utility.user
        // must be set.
        List<GroupIm> groupImList = DataSupport.where("userId = ? and groupId=?", 
                String.valueOf(Utility.user.getUserid()), groupId)
                .find(GroupIm.class);
        if (groupImList != null && groupImList.size() > 0) {
            GroupIm groupIm = groupImList.get(0);
            Intent intent = new Intent();
            intent.setClass(instance, ImChatRoomActivity.class);
            intent.putExtra("groupIm", groupIm);
            IntentUtils.startPreviewActivity(instance, intent);
        } else {
            Utility.showToast(instance, "粉丝群信息异常!");
        }
    }

    /**
     * 根据房间id 进入房间
     * */
    private void doInRoomById(String roomId) {
        // The dialog stays up until the search replies and is closed in onSuccess.
        Utility.showProgressDialog(instance, "加载中...", "加载中...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", roomId);
        ApiClient.getInstance().searchRoomList(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                Utility.closeProgressDialog();
                // The reply is parsed as a room list and only the first room is used. One match
                // for the id opens that room; zero matches, or a null list, shows "room not
                // found".
                List<Room> roomList = ApiData.getInstance().doParseRoomList(response);
                if (roomList != null && roomList.size() > 0) {
                    Room room = roomList.get(0);

                    Intent intent = new Intent(instance, RoomActivity.class);
                    intent.putExtra("room", room);
                    instance.startActivity(intent);
                } else {
                    Utility.showToast(instance, "未找到对应的房间!");
                }
            }
        }, params);
    }

    /**
     * 显示购买家族徽章的提示
     */
    private void showBuyBedgeAlert() {
        final MyAlertFamilyBuyDialog.Builder builder = new MyAlertFamilyBuyDialog.Builder(
                instance);
        // The dialog's title shows the family logo text, the same text shown in
        // familyIconTextView.
        builder.setTitle(familyInfo.getFamilyLogo());
        builder.setMessage("家族徽章");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The purchase request goes out before the progress dialog appears;
                        // doFamilyBuyAction's callback closes that dialog.
                        doFamilyBuyAction();
                        Utility.showProgressDialog(instance, "购买中...", "购买中...");
                        dialog.dismiss();
                    }

                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setMonthButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the value the dialog reports as the month count sent with the purchase.
                // It stays 6 if no month button is pressed, and it keeps the last choice when the
                // dialog is opened again later.
                monthNum = which;
            }
        });
        builder.show();
    }

    /**
     * 获取家族房间列表
     * */
    private void doGetFamilyHostRoomList(String pageNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("familyId", String.valueOf(familyInfo.getFamilyId()));
        params.put("pageNo", pageNo);
        // Asks for up to 50 rooms per page.
        params.put("pageSize", "50");
        ApiClient.getInstance().getFamilyRoomList(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                Utility.closeProgressDialog();
                List<Room> temp = ApiData.getInstance().doParseFamilyRoomList(response);
                // Appends to the shared list rather than replacing it, hands the same list back to
                // the adapter, and then tells the grid to redraw.
                roomList.addAll(temp);
                familyGridViewAdapter.setRoomList(roomList);
                familyGridViewAdapter.notifyDataSetChanged();
            }
        }, params);
    }

    /**
     * 家族徽章购买接口
     * */
    private void doFamilyBuyAction() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("familyId", String.valueOf(familyInfo.getFamilyId()));
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        // Uses the month count last chosen in showBuyBedgeAlert, or 6 by default.
        params.put("monthNum", String.valueOf(monthNum));
        ApiClient.getInstance().doFamilyBuyAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                Utility.closeProgressDialog();
                try {
                    // Purchase replies carry the result under "info", and a code of 0 means
                    // success.
                    JSONObject infoJson = new JSONObject(response).getJSONObject("info");
                    if (infoJson.getInt("code") == 0) {
                        Utility.showToast(instance, "购买成功!");
                        // Fetching the detail again refreshes the panel; once the server reports
                        // the badge as held, the buy button is hidden and the expiry date appears.
                        doGetFamilyDetail();
                        // The stored balance changes only when nowMoney is present and non-zero,
                        // so a reply with nowMoney 0 leaves Utility.amount as it was.
                        if (infoJson.has("nowMoney")
                                && infoJson.getInt("nowMoney") != 0) {
                            Utility.amount = infoJson.getInt("nowMoney");
                        }
                    } else {
                        Utility.showToast(instance, "购买失败!");
                    }
                } catch (Exception e) {

                }
            }
        }, params);
    }

    /**
     * 显示加入当前家族的提示
     */
    private void showConfirmJoinAlert() {
        // 创建构造器
        final MyAlertSingleDialog.Builder builder = new MyAlertSingleDialog.Builder(
                instance);
        // Title and message both carry the same question naming the family.
        builder.setTitle("确定加入 " + familyInfo.getFamilyName() + " 吗?");
        builder.setMessage("确定加入 " + familyInfo.getFamilyName() + " 吗?");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* 请求加入家族 */
                        doFamilyJoinAction();
                        dialog.dismiss();
                    }

                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * 显示退出当前家族的提示
     */
    private void showConfirmQuitAlert() {
        // 创建构造器
        final MyAlertTwoDialog.Builder builder = new MyAlertTwoDialog.Builder(
                instance);
        // Uses a two-button dialog; only the positive button sends the quit request.
        builder.setTitle("是否确定退出  " + familyInfo.getFamilyName());
        builder.setMessage("是否确定退出  " + familyInfo.getFamilyName());
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doFamilyQuitAction();
                        dialog.dismiss();
                    }

                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * 获取我的家族详情
     * */
    private void doGetFamilyDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends both the family id and the logged-in user's id, so the reply describes this user's
        // relation to this family.
        params.put("familyId", String.valueOf(familyInfo.getFamilyId()));
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().doGetFamilyDetailAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Builds a new FamilyInfo from "info" and stores it in place of the current
                    // one; every later handler reads ids and flags from this object.
                    JSONObject infoJson = new JSONObject(response).getJSONObject("info");
                    familyInfo = new FamilyInfo(infoJson);

                    // Set before the views are updated, so the join/quit button becomes active as
                    // soon as the reply parses.
                    isDataLoadFinish = true;
                    if (familyInfo.getIsJoin()) {
                        familyMeLay.setVisibility(View.VISIBLE);
                        familyMeTextView1.setText("您的家族角色：成员");

                        /* 处理勋章佩戴操作 */
                        if (familyInfo.getBedge() == 1) {
                            familyBuyBtn.setVisibility(View.GONE);

                            String dateStr = DateUtil
                                    .formatToYYYYMMDD(new Date(familyInfo.getN64MatureTime()));
                            if (familyInfo.getMedaladmire() == 1) {
                                familyMeTextView2.setText("家族徽章");
                                familyMeTextView3.setText("已佩戴");
                                familyMeTextView4.setText(dateStr + " 到期");
                            } else {
                                familyMeTextView2.setText("家族徽章");
                                familyMeTextView3.setText("(未佩戴)|佩戴");
                                familyMeTextView4.setText(dateStr + " 到期");
                            }
                            familyMeTextView3.setVisibility(View.VISIBLE);
                            familyMeTextView4.setVisibility(View.VISIBLE);
                        } else {
                            familyMeTextView2.setText("您还没有此家族徽章");

                            familyMeTextView3.setVisibility(View.GONE);
                            familyMeTextView4.setVisibility(View.GONE);
                        }
                        // The right button label now follows the server's join flag rather than
                        // the Intent's.
                        rightBtn.setText("退出");
                        /* 进入家族粉丝群 */
                        familyFansRoomTextView.setVisibility(View.VISIBLE);
                        familyDevideView.setVisibility(View.VISIBLE);

                    } else {
                        // Non-members see the buy button and a "not bought" state, and the expiry
                        // row is hidden.
                        familyMeTextView1.setText("您的家族角色");
                        rightBtn.setText("加入");

                        familyBuyBtn.setVisibility(View.VISIBLE);
                        familyMeTextView2.setText("家族徽章");
                        familyMeTextView3.setText("未购买");
                        familyMeTextView3.setVisibility(View.VISIBLE);
                        familyMeTextView4.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        }, params);
    }

    /**
     * 勋章佩戴操作
     * */
    private void doPeidaiAction() {
        // Wear requests send the family id and the logged-in user's id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("familyId", String.valueOf(familyInfo.getFamilyId()));
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        // Sends type "0" when getMedaladmire() is 1 and "1" otherwise, so each tap asks for the
        // opposite of the current state.
        if (familyInfo.getMedaladmire() == 1) {
            params.put("type", "0");
        } else {
            params.put("type", "1");
        }
        ApiClient.getInstance().doFamilyWearAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject infoJson = new JSONObject(response).getJSONObject("info");
                    if (infoJson.getInt("code") == 0) {
                        // On success this flips the local flag and the label without fetching
                        // again. For example, a flag of 1 becomes 0 and the text becomes the
                        // "wear" prompt.
                        if (familyInfo.getMedaladmire() == 1) {
                            familyInfo.setMedaladmire(0);
                            familyMeTextView3.setText("(未佩戴)|佩戴");
                            Utility.showToast(instance, "取消佩戴成功!");
                        } else {
                            familyInfo.setMedaladmire(1);
                            familyMeTextView3.setText("已佩戴");
                            Utility.showToast(instance, "佩戴成功!");
                        }
                    } else {
                        Utility.showToast(instance, "操作异常!");
                    }
                } catch (Exception e) {

                }
            }
        }, params);
    }

    /**
     * 获取家族管理者列表的接口
     * */
    private void doGetFamilyHostManagerList() {
        // Needs only the family id, so it runs for guests too.
        Map<String, String> params = new HashMap<String, String>();
        params.put("familyId", String.valueOf(familyInfo.getFamilyId()));
        ApiClient.getInstance().getFamilyHostManagerList(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                List<FamilyManager> familyManagerList = ApiData.getInstance().doParseFamilyManagerList(response);

                // The display order comes from FamilyManager.compareTo, reached through
                // ComparatorFamilyManager.
                Collections.sort(familyManagerList, new ComparatorFamilyManager());

                /* 按排序后的顺序显示管理者头像 */
                for (int i = 0; i < familyManagerList.size(); i++) {
                    FamilyManager manager = familyManagerList.get(i);
                    if (i == 0) {
                        ImageLoader.getInstance().displayImage(
                                manager.getFamilyMngerHeadUrl(),
                                familyManagerImg1);
                        familyManagerImg1.setTag(manager.getFamilyMngerId());
                    } else if (i == 4) {
                        ImageLoader.getInstance().displayImage(
                                manager.getFamilyMngerHeadUrl(),
                                familyManagerImg5);
                        familyManagerImg5.setTag(manager.getFamilyMngerId());
                    } else if (i == 1) {
                        ImageLoader.getInstance().displayImage(
                                manager.getFamilyMngerHeadUrl(),
                                familyManagerImg2);
                        familyManagerImg2.setTag(manager.getFamilyMngerId());
                    } else if (i == 2) {
                        ImageLoader.getInstance().displayImage(
                                manager.getFamilyMngerHeadUrl(),
                                familyManagerImg3);
                        familyManagerImg3.setTag(manager.getFamilyMngerId());
                    } else if (i == 3) {
                        ImageLoader.getInstance().displayImage(
                                manager.getFamilyMngerHeadUrl(),
                                familyManagerImg4);
                        familyManagerImg4.setTag(manager.getFamilyMngerId());
                    }
                }
            }
        }, params);
    }

    /**
     * 家族管理者排序比较
     */
    public class ComparatorFamilyManager implements Comparator<FamilyManager> {
        /**
         * Delegates entirely to FamilyManager.compareTo, so changing the avatar order means
         * changing that method.
         */
        public int compare(FamilyManager first, FamilyManager second) {
            return first.compareTo(second);
        }
    }

    /**
     * 加入家族
     * */
    private void doFamilyJoinAction() {
        // Join requests send the family id and the logged-in user's id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("familyId", String.valueOf(familyInfo.getFamilyId()));
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().doFamilyJoinAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Unlike the purchase and detail replies, "code" is read here from the
                    // top-level object.
                    JSONObject infoJson = new JSONObject(response);
                    if (infoJson.getInt("code") == 0) {
                        // Success only reports the request as sent; familyInfo and the button
                        // label are left unchanged until a later detail fetch.
                        Utility.showToast(instance, "请求已发送!");
                    } else {
                        Utility.showToast(instance, "请求发送失败!");
                    }
                } catch (Exception e) {

                }
            }
        }, params);
    }

    /**
     * 退出家族
     * */
    private void doFamilyQuitAction() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("familyId", String.valueOf(familyInfo.getFamilyId()));
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().doFamilyQuitAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Quit replies also carry "code" at the top level.
                    JSONObject infoJson = new JSONObject(response);
                    if (infoJson.getInt("code") == 0) {
                        Utility.showToast(instance, "已退出!");
                        // Fetching the detail again is what turns the button back to join and
                        // resets the badge panel.
                        doGetFamilyDetail();
                    } else {
                        Utility.showToast(instance, "退出失败!");
                    }
                } catch (Exception e) {

                }
            }
        }, params);
    }

    /**
     * 查看用户详情
     */
    private void doGoUserDetail(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        // myUserId carries the logged-in user, so Utility.user must be set before an avatar tap.
        params.put("myUserId", String.valueOf(Utility.user.getUserid()));

        ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                User user = ApiData.getInstance()
                        .doGetUserDetailAction(response);
                // Closes the progress dialog that clickImg opened before calling this method; the
                // parsed User is then passed to UserDetailActivity.
                Utility.closeProgressDialog();
                Intent intent = new Intent(instance, UserDetailActivity.class);
                intent.putExtra("userDetail", user);
                IntentUtils.startPreviewActivity(instance, intent);
            }
        }, params);

    }

    /**
     * Shared by all five manager avatars and set on them in onCreate.
     */
    private OnClickListener clickImg = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null tag (a slot never filled) or a tag of "0" is ignored. Any other tag text is
            // shown with a progress dialog and sent as the user id.
            if (v.getTag() != null && !v.getTag().toString().equals("0")) {
                Utility.showProgressDialog(instance, "加载中...", "加载中...");
                doGoUserDetail(v.getTag().toString());
            }
        }
    };

}
