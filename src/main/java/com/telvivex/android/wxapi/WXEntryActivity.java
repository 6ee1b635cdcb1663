/*
 * This activity is the login screen. It supports account and password login, Weibo and QQ login
 * through ShareSDK, and WeChat login through the WeChat SDK. A Weibo or QQ profile reaches
 * onComplete, is saved to a keeper, and is read back by doThirdSnsLogin for the server call.
 * WeChat's authorization reply comes back as an intent that handleIntent routes to onResp, which
 * sends the code to the server. Every successful server reply is parsed into a User, persisted,
 * copied into Utility's static fields and announced with three broadcasts, and then the activity
 * finishes. Each button shows a progress dialog that the callbacks later close.
 */
package com.telvivex.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telvivex.android.R;
import com.telvivex.android.RegistActivity;
import com.telvivex.android.qq.QQPrefInfo;
import com.telvivex.android.qq.QQTokenKeeper;
import com.telvivex.android.weibo.AccessTokenKeeper;
import com.telvivex.android.weibo.SinaPrefInfo;
import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.util.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXEntryActivity extends TelvivexBaseActivity implements
        PlatformActionListener, IWXAPIEventHandler {
    /**
     * Holds this activity so the anonymous click listeners and ApiHandler callbacks can reach it;
     * it is assigned at the top of onCreate, before any listener is registered.
     */
    private WXEntryActivity instance;
    private ImageButton leftBtn;
    private TextView rightBtn;
    private Button loginhBtn;
    private EditText userNameText;
    private EditText passwordText;
    private ImageView weChatBtn;
    private ImageView qqBtn;
    private ImageView sinaBtn;
    /**
     * WeChat API handle created in onCreate; onNewIntent and the WeChat button both use it, so
     * they depend on onCreate having run first.
     */
    private IWXAPI api;

    /**
     * When this activity is reused, WeChat's reply arrives here as a new intent; setIntent keeps
     * getIntent() current and handleIntent dispatches the reply to onReq or onResp.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_login_new);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // If WeChat launched this activity with its reply, handleIntent delivers the response to
        // onResp during creation; an ordinary launch has nothing to dispatch.
        api.handleIntent(getIntent(), this);
        // Registers the same app id string given to createWXAPI; this must happen before the
        // WeChat button calls sendReq.
        api.registerApp("YOUR_WECHAT_APP_ID");

        leftBtn = (ImageButton) findViewById(R.id.nav_left_btn);
        rightBtn = (TextView) findViewById(R.id.logig_right_text);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.regist);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });

        // Opens RegistActivity and finishes this screen, so going back from registration does not
        // land on the login form.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(instance, RegistActivity.class);
                IntentUtils.startPreviewActivity(instance, intent);
                instance.finish();
            }
        });

        loginhBtn = (Button) findViewById(R.id.login_btn);
        loginhBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before any validation; doGetDataTask closes it on each
                // validation failure and at the start of the server reply.
                Utility.showProgressDialog(instance, "登录中...", "登录中...");
                doGetDataTask();
            }
        });

        userNameText = (EditText) findViewById(R.id.userName);
        passwordText = (EditText) findViewById(R.id.password);

        weChatBtn = (ImageView) findViewById(R.id.login_wechat_btn);
        qqBtn = (ImageView) findViewById(R.id.login_qq_btn);
        sinaBtn = (ImageView) findViewById(R.id.login_sina_btn);

        sinaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showUser(null) asks the platform for the authorized account's own profile. The
                // result arrives in onComplete, onError or onCancel, each of which hops to the UI
                // thread. The Weibo and QQ buttons pass opposite values to SSOSetting.
                Platform weibo = ShareSDK.getPlatform(instance,
                        SinaWeibo.NAME);
                Utility.showProgressDialog(instance, "登录中", "登录中...");
                weibo.setPlatformActionListener(instance);
                weibo.SSOSetting(true);
                weibo.showUser(null);
            }
        });

        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform qq = ShareSDK.getPlatform(instance, QZone.NAME);
                Utility.showProgressDialog(instance, "登录中", "登录中...");
                qq.setPlatformActionListener(instance);
                qq.SSOSetting(false);
                qq.showUser(null);
            }
        });
        weChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showProgressDialog(instance, "登录中", "登录中...");

                // The auth request does not answer through a listener here; WeChat replies with an
                // intent that reaches onResp through handleIntent.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "none";
                api.sendReq(req);
            }
        });
    }

    /**
     * Both fields are trimmed before checking, and the account is checked first. For example, if
     * both fields are blank, only the account toast appears and the server is not called.
     */
    private void doGetDataTask() {
        final String account = userNameText.getText().toString().trim();
        String password = passwordText.getText().toString().trim();
        if (account.equals("")) {
            Utility.showToast(instance, "账号输入有误!");
            Utility.closeProgressDialog();
        } else if (password.equals("")) {
            Utility.showToast(instance, "密码未输入!");
            Utility.closeProgressDialog();
        } else {
            // Sends the trimmed account and password. The reply is parsed into a User, and a
            // return code of 0 is treated as success.
            ApiClient.getInstance().doLoginAction(new ApiHandler() {
                @Override
                public void onSuccess(String response) {
                    Utility.closeProgressDialog();
                    User user = ApiData.getInstance().doParseUser(response);
                    // Any non-zero return code shows the server's message and leaves the screen
                    // open so the user can retry.
                    if (user.getReturnCode() == 0) {
                        user.setUserKind(UserKindEnum.xiuchang.getKindStr());
                        user.setUsername(userNameText.getText().toString()
                                .trim());
                        user.setPassword(passwordText.getText().toString());
                        // Saves the user as the current login, adds it to the stored account list,
                        // and sets the shared static login state in Utility.
                        TelvivexUserKeeper.keepUserInfo(instance, user);
                        UserListKeeper.addUser(instance, user);
                        Utility.user = user;
                        Utility.amount = user.getAmount();
                        Utility.showToast(instance, "登录成功");
                        Utility.IS_LOGIN = true;
                        Utility.IS_NEED_REFRESH_MENU = true;
                        Utility.IS_LOGIN_IN_ROOM = true;
                        // The three broadcasts announce the new user info, an attention change and
                        // a package change. Any exception while sending is only logged, so
                        // finish() still runs.
                        try {
                            Intent intent = new Intent(
                                    "com.telvivex.refreshUserInfo");
                            instance.sendBroadcast(intent); // 广播出去
                            Intent attIntent = new Intent("com.telvivex.attchange");
                            instance.sendBroadcast(attIntent); // 广播出去
                            Intent packageIntent = new Intent("com.telvivex.user.PACKAGECHANGE");
                            instance.sendBroadcast(packageIntent); // 广播出去
                        } catch (Exception ex) {
                            Log.e("com.telvivex.USER_INFO_CHANGE", "error");
                        }
                        instance.finish();
                    } else {
                        Utility.showToast(instance, user.getMessage());
                    }
                }
            }, account, password);
        }
    }

    /**
     * Reads back the profile that onComplete just saved. Only an exact match with the QQ kind
     * string takes the QQ branch and gets a head image URL. Any other kind, such as "sina", reads
     * the Weibo keeper, and its head URL stays empty.
     */
    private void doThirdSnsLogin(final String snsKind) {
        String _uid = "";
        String _nick = "";
        String _snsUrl = "";
        if (snsKind.equals(UserKindEnum.qqSns.getKindStr())) {
            QQPrefInfo info = QQTokenKeeper.readQQInfo(instance);
            _uid = info.getUid();
            _nick = info.getNick_name();
            _snsUrl = info.getHead_url();
        } else {
            SinaPrefInfo info = AccessTokenKeeper
                    .readSinaInfo(instance);
            _uid = info.getUid();
            _nick = info.getNick_name();
        }
        // Final copies let the anonymous handler capture the uid and nickname for the stored User.
        final String snsUserName = _uid;
        final String snsNickName = _nick;
        ApiClient.getInstance().doSnsLoginAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                User user = ApiData.getInstance().doParseUser(response);
                if (user.getReturnCode() == 0) {
                    // The stored kind is the snsKind string passed in. The password is blank
                    // because the account has no local password.
                    user.setUserKind(snsKind);
                    user.setPassword("");
                    user.setUsername(snsUserName);
                    user.setNickname(snsNickName);
                    TelvivexUserKeeper.keepUserInfo(instance, user);
                    // Also records the username in the platform's own keeper, chosen by the same
                    // QQ-or-other test used above.
                    if (snsKind.equals(UserKindEnum.qqSns.getKindStr())) {
                        QQTokenKeeper.keepUserName(instance, user.getUsername());
                    } else {
                        AccessTokenKeeper.keepUserName(instance, user.getUsername());
                    }

                    UserListKeeper.addUser(instance, user);
                    Utility.user = user;
                    Utility.amount = user.getAmount();
                    Utility.showToast(instance, "登录成功");
                    Utility.IS_LOGIN = true;
                    Utility.IS_NEED_REFRESH_MENU = true;
                    Utility.IS_LOGIN_IN_ROOM = true;
                    try {
                        Intent intent = new Intent(
                                "com.telvivex.refreshUserInfo");
                        instance.sendBroadcast(intent); // 广播出去
                        Intent attIntent = new Intent("com.telvivex.attchange");
                        instance.sendBroadcast(attIntent); // 广播出去
                        Intent packageIntent = new Intent("com.telvivex.user.PACKAGECHANGE");
                        instance.sendBroadcast(packageIntent); // 广播出去
                    } catch (Exception ex) {
                        Log.e("com.telvivex.USER_INFO_CHANGE", "error");
                    }
                    instance.finish();
                } else {
                    Utility.showToast(instance, user.getMessage());
                }
                // Unlike the password login, this closes the dialog after either outcome, once the
                // reply has been handled.
                Utility.closeProgressDialog();
            }
        }, snsKind, _uid, _nick, _snsUrl);
    }

    /**
     * Platform callbacks may arrive off the main thread, so closing the dialog is posted to the UI
     * thread.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.closeProgressDialog();
            }
        });
    }

    /**
     * For Weibo, the uid and nickname come from the profile map. For QQ, the uid comes from the
     * platform's stored account and the nickname from the map. Each is saved first, so that
     * doThirdSnsLogin, run later on the UI thread, can read it back.
     */
    @Override
    public void onComplete(Platform platform, int action,
                           final HashMap<String, Object> data) {
        try {
            if (platform.getName().equals(SinaWeibo.NAME)) {
                // JSONObject.getString throws when a key is absent, which sends control to the
                // catch below and skips the server login.
                JSONObject jsonObj = new JSONObject(data);
                String uid = jsonObj.getString("id");
                String nickName = jsonObj.getString("screen_name");
                AccessTokenKeeper.keepUserInfo(instance, nickName, uid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doThirdSnsLogin("sina");
                    }
                });
            } else if (platform.getName().equals(QZone.NAME)) {
                String uid = platform.getDb().getUserId();
                JSONObject jsonObj = new JSONObject(data);
                String nickName = jsonObj.getString("nickname");
                String headImgUrl = "";
                // The QQ head image is optional; without figureurl_qq_2 an empty URL is saved and
                // sent.
                if (jsonObj.has("figureurl_qq_2")) {
                    headImgUrl = jsonObj.getString("figureurl_qq_2");
                }
                QQTokenKeeper.keepUidAndNickImg(instance, uid, nickName, headImgUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doThirdSnsLogin("qq");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A failure from either platform closes the dialog and shows a generic error toast on the UI
     * thread.
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.closeProgressDialog();
                Utility.showToast(instance, "出现异常!");
            }
        });
    }

    /**
     * Requests that WeChat sends to the app are accepted but nothing is done with them.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The switch has only a default case, so the decision rests on the if. ERR_OK means the
        // user approved, and the reply is treated as a SendAuth response. Its code goes to the
        // server under the key "code". Any other errCode closes the dialog and shows the error
        // toast.
        switch (baseResp.errCode) {
            default:
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    Map<String, String> params = new HashMap<>();
                    params.put("code", code);
                    ApiClient.getInstance().doWeChatLoginAction(new ApiHandler() {
                        @Override
                        public void onSuccess(String response) {
                            Utility.closeProgressDialog();
                            User user = ApiData.getInstance().doParseUser(response);
                            if (user.getReturnCode() == 0) {
                                user.setUserKind(UserKindEnum.weChat.getKindStr());
                                user.setPassword("");
                                // The username comes from the openId in the server reply, not from
                                // anything typed on this screen.
                                user.setUsername(user.getOpenId());
                                TelvivexUserKeeper.keepUserInfo(instance, user);

                                UserListKeeper.addUser(instance, user);
                                Utility.user = user;
                                Utility.amount = user.getAmount();
                                Utility.showToast(instance, "登录成功");
                                Utility.IS_LOGIN = true;
                                Utility.IS_NEED_REFRESH_MENU = true;
                                Utility.IS_LOGIN_IN_ROOM = true;
                                try {
                                    Intent intent = new Intent(
                                            "com.telvivex.refreshUserInfo");
                                    instance.sendBroadcast(intent); // 广播出去
                                    Intent attIntent = new Intent("com.telvivex.attchange");
                                    instance.sendBroadcast(attIntent); // 广播出去
                                    Intent packageIntent = new Intent("com.telvivex.user.PACKAGECHANGE");
                                    instance.sendBroadcast(packageIntent); // 广播出去
                                } catch (Exception ex) {
                                    Log.e("com.telvivex.USER_INFO_CHANGE", "error");
                                }
                                instance.finish();
                            }
                        }
                    }, params);
                } else {
                    Utility.closeProgressDialog();
                    Utility.showToast(instance, "出现异常!");
                }
                break;
        }
    }
}
