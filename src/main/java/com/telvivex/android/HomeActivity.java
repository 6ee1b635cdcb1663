/*
 * Runs the app's main screen: a SlidingMenu with a left menu fragment behind a pager fragment,
 * plus startup loading of server data into local tables and shared static fields on Utility.
 * onCreate starts network calls whose ApiHandler callbacks fill caches (cars, host stars, active
 * flags, gifts, packages, tasks) and may log in a client user automatically. App base info arrives
 * first, and only its success callback starts the gift loading task. Shared state lives mostly in
 * Utility statics (user, IS_LOGIN, amount, package data), which onResume rereads to refresh the
 * menu. Room, user-detail, comment and ad actions all end in startActivity, and room lookups by id
 * go through a search request behind a progress dialog.
 */
package com.telvivex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.common.AdsInterface;
import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.dal.AdsItem;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.HostStarInfo;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.Task;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.sharedpref.ClientUserKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sqllite.ActiveFlagTableManager;
import com.telvivex.sdk.sqllite.CarTableManager;
import com.telvivex.sdk.sqllite.TelvivexDbManager;
import com.telvivex.sdk.sqllite.Gift51TableManager;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.sqllite.Gift98TableManager;
import com.telvivex.sdk.sqllite.HostStarTableManager;
import com.telvivex.sdk.sqllite.TaskTableManager;
import com.telvivex.sdk.util.DateUtil;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.LoginTaskDialog;
import com.telvivex.sdk.views.ShareTaskDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页
 * 
 */
public class HomeActivity extends HomeBaseActivity implements AdsInterface {

    /**
     * Created and attached in onCreate; the touch-mode, show and back-press methods all use it, so
     * none of them may run before onCreate.
     */
    private SlidingMenu menu;
    /**
     * Set to this at the very start of onCreate; inner callbacks and tasks use it as the Context
     * for intents, toasts, dialogs and broadcasts.
     */
    private HomeActivity instance;
    private HomePagerFrag homeFragment;
    /**
     * Network callbacks call its refresh methods, so it is created in onCreate before any request
     * is started.
     */
    private LeftMenuFrag leftMenuFragment;
    /**
     * Held so onDestroy can close the database opened at startup.
     */
    private TelvivexDbManager telvivexDbManager;
    /**
     * Registered in onCreate for the package-change action and unregistered in onDestroy.
     */
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Assigned inside InitTask; the fetch callback in doGetCarList later inserts through this same
     * field.
     */
    private CarTableManager carDb;
    private HostStarTableManager hostStarDb;
    private TaskTableManager taskDb;
    /**
     * Gift table managers for kinds 55, 51 and 98, assigned in InitGiftInfo; the fetch thread in
     * doGetGiftList reaches the tables through getInstance instead of these fields.
     */
    private Gift55TableManager giftDb;
    private Gift51TableManager giftDb51;
    private Gift98TableManager giftDb98;

    /**
     * Assigned in InitTask, whose fetch callback inserts through this field.
     */
    private ActiveFlagTableManager activeDb;

    /**
     * Window in milliseconds for the double-back exit: a second press within 2000 ms of the last
     * toast finishes the activity.
     */
    private long waitTime = 2000;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long touchTime = 0;

    /**
     * Used only to preload the welcome image: memory caching is off, disk caching is on, and
     * RGB_565 uses two bytes per pixel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(0)
    .showImageForEmptyUri(0)
    .showImageOnFail(0)
    .cacheInMemory(false)
    .cacheOnDisk(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .build();

    /**
     * Builds the UI before firing startup requests, because leftMenuFragment and the database must
     * exist before any callback touches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UmengUpdateAgent.update(instance);
        setContentView(R.layout.content_frame);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Called for its side effect of creating the shared database with the application context;
        // the same instance is stored into telvivexDbManager further down.
        TelvivexDbManager.getInstance(instance.getApplicationContext());
        taskDb = TaskTableManager.getInstance();
        // Stores screen width, height and density into Utility statics; it runs once, so later
        // rotations do not update them.
        getScreenWidth();

        // 实例化主Activity菜单
        menu = new SlidingMenu(this);
        // Full-screen touch mode lets a swipe anywhere open the menu; setMenuMode can switch it
        // off.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setMode(SlidingMenu.LEFT);
        /**
         * SLIDING_WINDOW will include the Title/ActionBar in the content
         * section of the SlidingMenu, while SLIDING_CONTENT ignores the
         * Title/ActionBar
         */
        menu.attachToActivity(instance, SlidingMenu.SLIDING_CONTENT);
        // set the Behind View
        menu.setMenu(R.layout.menu_left);

        // menuOpenTime is updated at most once per 60 s. E.g. last value 1,000,000 ms: an open at
        // 1,030,000 gives 30 s and keeps it; an open at 1,061,000 gives 61 s and stores the new
        // time.
        menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                Long _now = new Date().getTime();
                if ((_now - menuOpenTime) / 1000 >= 60) {
                    menuOpenTime = _now;
                }
            }
        });

        // Both transactions are committed here; commit schedules the work, so the fragments' views
        // exist only after the transactions run.
        homeFragment = new HomePagerFrag();
        leftMenuFragment = new LeftMenuFrag();
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, homeFragment).commit();
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.menu_left, leftMenuFragment).commit();

        telvivexDbManager = TelvivexDbManager
                .getInstance(instance.getApplicationContext());

        // Base info goes first; its success callback starts InitGiftInfo, so gift tables load only
        // after that response.
        doGetAppBase();

        // Car, host-star and active-flag caches load on a background thread, each from its table
        // when fresh or from the server otherwise.
        new InitTask().execute();
        doGetPackageList();
        // Tasks and owned packages need a user id, so they are fetched here only when already
        // logged in; otherwise doClientAutoLogin calls doPopBonusView itself after success.
        if (Utility.IS_LOGIN) {
            doPopBonusView();
            doGetPackageInfo();
        }

        // Auto-login with the device client id happens only when neither a full account nor an
        // active client account is kept by the sharedpref keepers.
        if (!TelvivexUserKeeper.isLogin(instance.getApplicationContext())
                && !ClientUserKeeper.isActive(instance.getApplicationContext())) {
            doClientAutoLogin();
        }

        Intent intent = getIntent();
        // A VIEW intent whose data ends in ?roomId=123 passes "123" to doInRoomById; when the
        // parameter is absent, getQueryParameter gives null.
        if (intent != null && intent.getAction() != null
                && Intent.ACTION_VIEW.equals(intent.getAction())) {
            // opened from a link: enter the room given by its roomId parameter
            Uri uri = intent.getData();
            if (uri != null) {
                String roomId = uri.getQueryParameter("roomId");
                doInRoomById(roomId);
            }
        }

        // Receives the package-change action to re-fetch the user's packages; the matching
        // unregister is in onDestroy.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvivex.user.PACKAGECHANGE");
        instance.registerReceiver(receiveBroadCast, filter);
    }

    /**
     * Unregistering and closing share one try, so an exception while unregistering skips closeDB
     * and is only logged.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiveBroadCast);
            if (telvivexDbManager != null) {
                telvivexDbManager.closeDB();
            }
            int _totalTime = 0;
            Date _nowDate = new Date();
            Date _toDay = DateUtil.getAfterDay(_nowDate, 7);
            _toDay = new Date(_toDay.getTime() + 8 * 60 * 60 * 1000);
            _totalTime = (int) ((_toDay.getTime() - _nowDate.getTime()) / 1000);
        } catch (Exception e) {
            // Logs only a non-null message, since Log.e throws on a null message.
            if (e.getMessage() != null)
                Log.e("onDestroy error", e.getMessage());
        }
    }

    /**
     * A pending menu refresh runs once, since the flag is cleared right after: a client-id user
     * gets a fresh balance from the server, other users get the menu rebuilt locally.
     */
    public void onResume() {
        super.onResume();
        if (Utility.IS_NEED_REFRESH_MENU) {
            if (Utility.user.getUserKind().equals(UserKindEnum.clientId.getKindStr())) {
                doGetUserAccount();
            } else {
                leftMenuFragment.refreshLeftMenu();
            }
            Utility.IS_NEED_REFRESH_MENU = false;
            // Same logged-in follow-up as in onCreate, so tasks and packages are reloaded whenever
            // the refresh flag was set.
            if (Utility.IS_LOGIN) {
                doPopBonusView();
                doGetPackageInfo();
            }
        }
        // Network state is rechecked only while flagged as down; while it stays down, the Wi-Fi
        // dialog appears on every resume.
        if (!Utility.netWorkOk) {
            if (Utility.getNetWorkStatus(instance)) {
                Utility.netWorkOk = true;
            } else {
                Utility.netWorkOk = false;
                Utility.showWifiDialog(instance);
            }
        }

    }

    private void getScreenWidth() {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay()
                .getMetrics(localDisplayMetrics);
        int i = localDisplayMetrics.widthPixels;
        int j = localDisplayMetrics.heightPixels;
        Utility.scale = instance.getResources().getDisplayMetrics().density;
        Utility.screenHeight = j;
        Utility.screenWidth = i;
    }

    /**
     * Millisecond time of the last counted menu open, maintained by the open listener set in
     * onCreate.
     */
    private long menuOpenTime = 0;

    /**
     * Opens the room screen with the given Room as the "room" extra, with no lookup, unlike
     * doRoomInAction.
     */
    public void onRoomPressed(Room room) {
        Intent intent = new Intent(this, RoomActivity.class);
        intent.putExtra("room", room);
        startActivity(intent);
    }

    /**
     * Mode 1 enables swiping anywhere; any other value disables swiping, so the menu opens only
     * through showLeftMenu or the back key.
     */
    public void setMenuMode(int mode) {
        if (mode == 1) {
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * Shows a dialog for the user's first unfinished task when its id is 3 or 4; pressing OK calls
     * this method again, so tasks appear one after another until none is returned or the id is
     * neither 3 nor 4.
     */
    public void showLoginDialog() {
        Task task = taskDb.getFirstUnfinishTask(Utility.user);
        if (task != null) {
            if (task.getTaskId() == 3) {
                LoginTaskDialog.Builder builder = new LoginTaskDialog.Builder(instance);
                builder.setInfo(task);
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                showLoginDialog();
                                doGetUserAccount();
                            }
                        });
                builder.show();
            } else if (task.getTaskId() == 4) {
                ShareTaskDialog.Builder builder = new ShareTaskDialog.Builder(
                        instance);
                builder.setInfo(task);
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                showLoginDialog();
                                dialog.dismiss();
                                doGetUserAccount();
                            }
                        });
                builder.show();
            }
            // Runs right after show, before OK can be pressed, so the recursive call from the OK
            // handler sees the updated row; it also runs for ids that show no dialog.
            taskDb.update(task, Utility.user);

        }

    }

    /**
     * Kind 1 ads carry a user id that is used as the room id; any other kind opens its URL in the
     * web view with the user's sign appended, e.g. URL u becomes u?usersign=S.
     */
    public void onClickAds(AdsItem ad) {
        if (ad.getAdsKind() == 1) {
            doInRoomById(String.valueOf(ad.getUser_id()));
        } else {
            Intent intent = new Intent(this, MyWebViewActivity.class);
            intent.putExtra("url", ad.getUrl() + "?usersign=" + Utility.user.getSign());
            startActivity(intent);
        }
    }

    public void showContent() {
        this.menu.showContent();
    }

    public void showLeftMenu() {
        this.menu.showMenu();
    }

    public void showRightMenu() {
        this.menu.showSecondaryMenu();
    }

    /**
     * With the menu hidden, back opens it instead of leaving. With it shown, two presses under
     * 2000 ms apart exit: a press at 10,000 ms shows the toast, one at 11,500 (1,500 ms later)
     * finishes, while one at 12,500 would show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (!menu.getMenu().isShown()) {
            menu.showMenu();
        } else {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= waitTime) {
                Log.e("currentTime", "再按一次退出");
                Toast.makeText(HomeActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
                        .show();
                touchTime = currentTime;
            } else {
                // Lets Utility run its close routine before finish().
                Utility.initBeforeClose();
                finish();
            }
        }
    }

    /**
     * In the background, each cache either loads its stored rows into the Utility maps or, when it
     * needs a refresh, starts a server fetch whose callback inserts and then fills the map. An
     * exception skips the remaining caches, and onPostExecute does nothing.
     */
    private class InitTask extends AsyncTask<Void, Void, Object> {

        protected Object doInBackground(Void... params) {
            try {
                carDb = CarTableManager.getInstance(instance.getApplicationContext());
                if (carDb.isNeedRefresh()) {
                    doGetCarList();
                } else {
                    carDb.setUtilityMap();
                }
                hostStarDb = HostStarTableManager.getInstance(instance.getApplicationContext());
                if (hostStarDb.isNeedRefresh()) {
                    doGetHostStar();
                } else {
                    hostStarDb.setUtilityMap();
                }
                activeDb = ActiveFlagTableManager.getInstance(instance.getApplicationContext());
                if (activeDb.isNeedRefresh()) {
                    // Inserting before setUtilityMap builds the map from the freshly fetched rows.
                    ApiClient.getInstance().getActiveList(new ApiHandler() {

                        @Override
                        public void onSuccess(String response) {
                            List<ActiveEvent> carList = ApiData.getInstance().getActiveList(
                                    response);
                            activeDb.insert(carList);
                            activeDb.setUtilityMap();
                        }
                    });
                } else {
                    activeDb.setUtilityMap();
                }
            } catch (Exception e) {}
            return null;
        }

        protected void onPostExecute(Object obj) {

        }

    }

    /**
     * Started only from doGetAppBase's success callback; handles gift kinds 55, 51 and 98 in that
     * order, with the same fresh-or-fetch rule as InitTask.
     */
    private class InitGiftInfo extends AsyncTask<Void, Void, Object> {

        protected Object doInBackground(Void... params) {
            try {
                giftDb = Gift55TableManager.getInstance();
                if (giftDb.isNeedRefresh()) {
                    doGetGiftList(55);
                } else {
                    giftDb.setUtilityMap();
                }
                giftDb51 = Gift51TableManager.getInstance();
                if (giftDb51.isNeedRefresh()) {
                    doGetGiftList(51);
                } else {
                    giftDb51.setUtilityMap();
                }
                giftDb98 = Gift98TableManager.getInstance();
                if (giftDb98.isNeedRefresh()) {
                    doGetGiftList(98);
                } else {
                    giftDb98.setUtilityMap();
                }
            } catch (Exception e) {}
            return null;
        }

        protected void onPostExecute(Object obj) {

        }

    }

    /**
     * Fetches one gift kind, sent as the partner id. A non-empty parsed list is written on a new
     * thread, and only kind 55 then broadcasts a load-finished action; a null or empty list leaves
     * the table as it was.
     */
    private void doGetGiftList(final int giftKind) {
        Map<String, String> pas = new HashMap<String, String>();
        pas.put("parterId", String.valueOf(giftKind));
        ApiClient.getInstance().getGiftListByParter(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                final List<Gift> giftList = ApiData.getInstance().doParseGift(
                        response);
                if (giftList != null && giftList.size() != 0) {
                    new Thread() {
                        public void run() {
                            if (giftKind == 55) {
                                Gift55TableManager.getInstance()
                                        .insert(giftList);
                                Gift55TableManager.getInstance().setUtilityMap();
                                try {
                                    Intent intent = new Intent(
                                            "com.telvivex.GIFT_55_LOAD_FINISH");
                                    instance.sendBroadcast(intent);
                                } catch (Exception e) {}
                            } else if (giftKind == 51) {
                                Gift51TableManager.getInstance()
                                        .insert(giftList);
                                Gift51TableManager.getInstance().setUtilityMap();
                            } else if (giftKind == 98) {
                                Gift98TableManager.getInstance()
                                        .insert(giftList);
                                Gift98TableManager.getInstance().setUtilityMap();
                            }
                        };
                    }.start();
                }
            }
        }, pas);
    }

    /**
     * Stores the parsed info in Utility.baseInfo; a non-empty welcome image URL is saved through
     * AppInfoKeeper and preloaded with no listener. Gift loading starts on every successful
     * response, with or without an image.
     */
    private void doGetAppBase() {

        ApiClient.getInstance().getAppBaseInfo(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                Utility.baseInfo = ApiData.getInstance().getAppBaseInfo(
                        response);
                if (Utility.baseInfo.getWelcomeImgage() != null
                        && !Utility.baseInfo.getWelcomeImgage().equals("")) {
                    AppInfoKeeper.setWelcomeImage(instance, Utility.baseInfo.getWelcomeImgage());
                    ImageLoader.getInstance().loadImage(Utility.baseInfo.getWelcomeImgage(), options,
                            null);
                }
                new InitGiftInfo().execute();
            }
        });
    }

    /**
     * The callback uses hostStarDb, which InitTask assigns before calling this method.
     */
    private void doGetHostStar() {
        ApiClient.getInstance().getHostStarList(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                List<HostStarInfo> carList = ApiData.getInstance()
                        .getHostStarList(response);
                hostStarDb.insert(carList);
                hostStarDb.setUtilityMap();
            }
        });
    }

    /**
     * A negative parsed amount counts as failure: Utility.amount and the menu balance stay
     * unchanged.
     */
    private void doGetUserAccount() {
        Map<String, String> pas = new HashMap<String, String>();
        pas.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().getUserAccount(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                int amount = ApiData.getInstance().getUserAccount(response);
                if (amount >= 0) {
                    Utility.amount = amount;
                    leftMenuFragment.refreshLeftMoney();
                }
            }
        }, pas);
    }

    /**
     * The callback uses carDb, which InitTask assigns before calling this method.
     */
    private void doGetCarList() {
        ApiClient.getInstance().getAllCarList(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                List<Car> carList = ApiData.getInstance()
                        .getAllCarList(response);
                carDb.insert(carList);
                carDb.setUtilityMap();
            }
        });
    }

    /**
     * Only tasks with isShow 1 are considered, and task 4 sets Utility.shareBonus even when it is
     * not stored. Task 4 with an invite count of 0 is skipped; others are inserted only when
     * taskDb reports they need refresh. E.g. task 4, isShow 1, inviteCount 0: bonus set, nothing
     * inserted. showLoginDialog then presents the stored unfinished tasks.
     */
    private void doPopBonusView() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().getUserTaskList(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                List<Task> taskList = ApiData.getInstance().doParseTaskList(
                        response);
                for (int i = 0; i < taskList.size(); i++) {
                    Task task = taskList.get(i);
                    if (task.getIsShow() == 1) {
                        if (task.getTaskId() == 4) {
                            Utility.shareBonus = task.getBonus();
                        }
                        if (!((task.getTaskId() == 4) && (task.getInviteCount() == 0))) {
                            if (taskDb.isNeedRefresh(task, Utility.user)) {
                                taskDb.insert(task, Utility.user);
                            }
                        }
                    }

                }
                showLoginDialog();

            }
        }, params);
    }

    /**
     * Fills Utility.packageBoMap keyed by package id with an empty parameter map; entries are
     * added or overwritten, never removed, and a null or empty list leaves the map unchanged.
     */
    private void doGetPackageList() {
        Map<String, String> params = new HashMap<String, String>();
        ApiClient.getInstance().doPackageAllAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                List<PackageBo> packageBoList = ApiData.getInstance().doParsePackageBoList(response);
                if (packageBoList == null || packageBoList.size() <= 0) {
                    return;
                }
                for (PackageBo bo : packageBoList) {
                    Utility.packageBoMap.put(bo.getPackageId(), bo);
                }
            }
        }, params);
    }

    /**
     * Replaces Utility.packageBoList with the user's packages, using an empty list rather than
     * null when none come back.
     */
    private void doGetPackageInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().doPackageGetAction(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                List<PackageBo> packageBoList = ApiData.getInstance().doParsePackageBoList(response);
                if (packageBoList == null || packageBoList.size() <= 0) {
                    Utility.packageBoList = new ArrayList<PackageBo>();
                } else {
                    Utility.packageBoList = packageBoList;
                }
            }
        }, params);
    }

    /**
     * Logs in with Utility.report's client id and an empty last argument. On return code 0 the
     * user is tagged as client kind, kept, made current and marked logged in, then the menu and
     * task dialogs follow; any other code changes nothing.
     */
    private void doClientAutoLogin() {
        ApiClient.getInstance().doSnsLoginAction(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                User user = ApiData.getInstance().doParseUser(response);
                if (user.getReturnCode() == 0) {
                    user.setUserKind(UserKindEnum.clientId.getKindStr());
                    ClientUserKeeper.keepUserInfo(instance, user);
                    Utility.user = user;
                    Utility.IS_LOGIN = true;
                    Utility.amount = user.getAmount();
                    leftMenuFragment.refreshLeftView();
                    doPopBonusView();
                }

            }
        }, UserKindEnum.clientId.getKindStr(), String.valueOf(Utility.report.getClientId()), "");
    }

    /**
     * Each package-change broadcast only starts a re-fetch of the user's packages; onReceive runs
     * on the main thread.
     */
    private class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("home USER_PACKAGE_CHANGE", "onReceive");
            doGetPackageInfo();

        }
    }

    /**
     * A room with hasDetail 0 opens at once with the given object; any other value is first looked
     * up by id through doInRoomById.
     */
    @Override
    public void doRoomInAction(Room room) {
        if (room.getHasDetail() == 0) {
            Intent intent = new Intent(instance, RoomActivity.class);
            intent.putExtra("room", room);
            instance.startActivity(intent);
        } else {
            doInRoomById(String.valueOf(room.getRoomid()));
        }
    }

    /**
     * The progress dialog opened here is closed in doGoUserDetail's success callback.
     */
    @Override
    public void gotoUserDetailAction(int userId) {
        Utility.showProgressDialog(instance, "加载中...", "加载中...");
        doGoUserDetail(String.valueOf(userId));
    }

    /**
     * Sends both the viewed and the current user id; the parsed user goes to the detail screen as
     * the "userDetail" extra.
     */
    private void doGoUserDetail(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("myUserId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                User user = ApiData.getInstance().doGetUserDetailAction(
                        response);
                Utility.closeProgressDialog();
                Intent intent = new Intent(instance, UserDetailActivity.class);
                intent.putExtra("userDetail", user);
                startActivity(intent);
            }
        }, params);

    }

    public void goPayAction() {
        Intent intent = new Intent(instance, PayActivity.class);
        instance.startActivity(intent);
    }

    /**
     * Searches by room id and opens the first match; the dialog is closed before parsing, so any
     * successful response closes it, and an empty or null result shows a not-found toast.
     */
    private void doInRoomById(String roomId) {
        Utility.showProgressDialog(instance, "加载中...", "加载中...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomId", roomId);
        ApiClient.getInstance().searchRoomList(new ApiHandler() {

            @Override
            public void onSuccess(String response) {
                Utility.closeProgressDialog();
                List<Room> roomList = ApiData.getInstance()
                        .doParseRoomList(response);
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
     * Opens comments for a share item passed as the "shareBo" extra.
     */
    @Override
    public void doCommentInAction(ShareBo bo) {
        Intent intent = new Intent(instance, CommentActivity.class);
        intent.putExtra("shareBo", bo);
        instance.startActivity(intent);
    }

    /**
     * Shows the login prompt through TelvivexUtil, passing the same "please log in first" text
     * twice and an OK label.
     */
    @Override
    public void showLoginAlert() {
        TelvivexUtil.showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
    }

}
