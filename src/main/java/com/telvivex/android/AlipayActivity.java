/*
 * Lets the signed-in user pick or type a top-up amount and pay it through the Alipay SDK. The
 * eleven preset buttons and the amount field stay in step: a button click writes its value into
 * the field, and every text change re-marks the button whose value matches. On confirm,
 * doPayAction asks the server for an order string and hands it to PayTask on a worker thread.
 * mHandler receives the outcome on the UI thread, and on success doGetUserAccount reloads the
 * balance and broadcasts a refresh.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.telvivex.android.alipay.PayResult;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlipayActivity extends TelvivexBaseActivity implements View.OnClickListener {
    /**
     * Message.what code that marks the string returned by PayTask.pay when it is posted to
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private LinearLayout navBar;
    private ImageButton leftBtn;
    private Button nextBtn;
    /**
     * Points at this activity so the anonymous callbacks below can use it as a Context and finish
     * it.
     */
    private AlipayActivity instance;

    private TextView userAccount;
    private TextView amountTextView;
    /**
     * Room id forwarded in the order request; stays 0 when the launching Intent has no extras, and
     * getInt also yields 0 when the roomId key is absent.
     */
    private int roomId = 0;
    /**
     * Amount to pay, starting at 100 to match the preset button that onCreate pre-selects;
     * overwritten by preset clicks and, on confirm, by the parsed field text.
     */
    private int amount = 100;
    private EditText payAmount;
    private Button pay5;
    private Button pay10;
    private Button pay15;
    private Button pay30;
    private Button pay50;
    private Button pay100;
    private Button pay200;
    private Button pay500;
    private Button pay1000;
    private Button pay5000;
    private Button pay10000;

    /**
     * Preset values in the same order as the indexes handled by selectBtnIndex, so position i here
     * maps to case i there; for example "30" is index 3 and selects pay30.
     */
    private String[] alipay_money = {"5", "10", "15", "30", "50", "100", "200", "500", "1000", "5000", "10000"};

    /**
     * Shared click handler for the presets: clears every button, marks the tapped one, maps its
     * view id to an amount and writes that amount into the field.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            pay5.setSelected(false);
            pay10.setSelected(false);
            pay15.setSelected(false);
            pay30.setSelected(false);
            pay50.setSelected(false);
            pay100.setSelected(false);
            pay200.setSelected(false);
            pay500.setSelected(false);
            pay1000.setSelected(false);
            pay5000.setSelected(false);
            pay10000.setSelected(false);

            view.setSelected(true);
            switch (view.getId()) {
                case R.id.pay_money_5:
                    amount = 5;
                    break;
                case R.id.pay_money_10:
                    amount = 10;
                    break;
                case R.id.pay_money_15:
                    amount = 15;
                    break;
                case R.id.pay_money_30:
                    amount = 30;
                    break;
                case R.id.pay_money_50:
                    amount = 50;
                    break;
                case R.id.pay_money_100:
                    amount = 100;
                    break;
                case R.id.pay_money_200:
                    amount = 200;
                    break;
                case R.id.pay_money_500:
                    amount = 500;
                    break;
                case R.id.pay_money_1000:
                    amount = 1000;
                    break;
                case R.id.pay_money_5000:
                    amount = 5000;
                    break;
                case R.id.pay_money_10000:
                    amount = 10000;
                    break;
                default:
                    amount = 50;
                    break;
            }

            // Writing the field fires the TextWatcher registered in onCreate, which finds the same
            // value in alipay_money and re-selects the same button, so the selection ends
            // unchanged.
            payAmount.setText(String.valueOf(amount));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.xiu_activity_alipay);

        navBar = (LinearLayout) findViewById(R.id.nav_bar);
        leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlipayActivity.this.instance.finish();
            }
        });

        TextView title = (TextView) navBar.findViewById(R.id.home_tag_title);
        title.setText(R.string.alipay_1);

        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(AlipayActivity.this);

        userAccount = (TextView) findViewById(R.id.user_account);
        userAccount.setText(Utility.user.getNickname());

        amountTextView = (TextView) findViewById(R.id.current_amount);
        amountTextView.setText(Utility.amount + "点券");

        payAmount = (EditText) findViewById(R.id.pay_amount);
        // The initial text is set before the watcher is registered and before the preset buttons
        // are looked up; if the watcher already existed here, selectBtnIndex would call
        // setSelected on buttons that are still null.
        payAmount.setText(String.valueOf(amount));

        payAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exact match against the preset strings after trimming: typing "50" hits index 4
                // and selects pay50, while "55" or "050" matches nothing and clears every button
                // through selectBtnIndex(-1).
                String text = s.toString().trim();
                Boolean match = false;
                for (int i = 0; i < alipay_money.length; i++) {
                    if (text.equals(alipay_money[i])) {
                        match = true;
                        selectBtnIndex(i);
                        break;
                    }
                }

                if (!match) {
                    selectBtnIndex(-1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            this.roomId = getIntent().getExtras().getInt("roomId");
        }

        pay5 = (Button) findViewById(R.id.pay_money_5);
        pay10 = (Button) findViewById(R.id.pay_money_10);
        pay15 = (Button) findViewById(R.id.pay_money_15);
        pay30 = (Button) findViewById(R.id.pay_money_30);
        pay50 = (Button) findViewById(R.id.pay_money_50);
        pay100 = (Button) findViewById(R.id.pay_money_100);
        pay200 = (Button) findViewById(R.id.pay_money_200);
        pay500 = (Button) findViewById(R.id.pay_money_500);
        pay1000 = (Button) findViewById(R.id.pay_money_1000);
        pay5000 = (Button) findViewById(R.id.pay_money_5000);
        pay10000 = (Button) findViewById(R.id.pay_money_10000);

        // Marked by hand because the field was filled with 100 before the watcher was registered,
        // so no text change selected it.
        pay100.setSelected(true);

        pay5.setOnClickListener(listener);
        pay10.setOnClickListener(listener);
        pay15.setOnClickListener(listener);
        pay30.setOnClickListener(listener);
        pay50.setOnClickListener(listener);
        pay100.setOnClickListener(listener);
        pay200.setOnClickListener(listener);
        pay500.setOnClickListener(listener);
        pay1000.setOnClickListener(listener);
        pay5000.setOnClickListener(listener);
        pay10000.setOnClickListener(listener);
    }

    /**
     * Accepts only a whole string of digits with no leading zero: "100" passes, while "0", "0100",
     * "" and "-5" fail, so a zero or empty amount never reaches Integer.parseInt.
     */
    private boolean isNumber(String strEmail) {
        String strPattern = "^[1-9]\\d*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);

        return m.matches();
    }

    /**
     * Clears all eleven presets, then marks the one at index in alipay_money order; any index
     * outside 0 to 10, such as -1, leaves none selected.
     */
    private void selectBtnIndex(int index) {
        pay5.setSelected(false);
        pay10.setSelected(false);
        pay15.setSelected(false);
        pay30.setSelected(false);
        pay50.setSelected(false);
        pay100.setSelected(false);
        pay200.setSelected(false);
        pay500.setSelected(false);
        pay1000.setSelected(false);
        pay5000.setSelected(false);
        pay10000.setSelected(false);

        switch (index) {
            case 0:
                pay5.setSelected(true);
                break;
            case 1:
                pay10.setSelected(true);
                break;
            case 2:
                pay15.setSelected(true);
                break;
            case 3:
                pay30.setSelected(true);
                break;
            case 4:
                pay50.setSelected(true);
                break;
            case 5:
                pay100.setSelected(true);
                break;
            case 6:
                pay200.setSelected(true);
                break;
            case 7:
                pay500.setSelected(true);
                break;
            case 8:
                pay1000.setSelected(true);
                break;
            case 9:
                pay5000.setSelected(true);
                break;
            case 10:
                pay10000.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the field text rather than the amount field, so a typed value that matches no
        // preset is still what gets charged.
        String payMoney = payAmount.getText().toString();
        if(!isNumber(payMoney)) {
            Utility.showToast(instance, "请输入正确的充值金额!");
        } else {
            amount = Integer.parseInt(payMoney);
            // The progress dialog stays up until the order request's onSuccess closes it.
            Utility.showProgressDialog(instance, "加载中", "加载中...");
            doPayAction();
        }
    }

    private void doPayAction() {
        // Builds the order request from the user id, the validated amount, roomId, the partner id
        // as sourceid and the client kind as parterid.
        StringBuffer url = new StringBuffer();
        url.append("https://newpay.livepay.example/alipayMobile/New/");
        url.append("NewChargealipayMobile.aspx?");
        url.append("userid=");
        url.append(Utility.user.getUserid());
        url.append("&money=");
        url.append(amount);
        url.append("&roomid=");
        url.append(roomId);
        url.append("&sourceid=");
        url.append(Utility.report.getPartnerId());
        url.append("&parterid=");
        url.append(Utility.report.getClientKind());


        // The response body is used as-is as the Alipay order string; nothing here parses it
        // before it is passed to PayTask.
        ApiClient.getInstance().doGetJsonByUrl(new ApiHandler() {
            @Override
            public void onSuccess(String orderInfo) {
                Utility.closeProgressDialog();


                final String payInfo = orderInfo;
                // PayTask.pay returns its result string only once the Alipay flow ends, so it runs
                // on its own thread and posts that string to mHandler instead of touching views
                // directly.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(AlipayActivity.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(payInfo);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }, url.toString());
    }

    /**
     * Fetches the balance for the current user id, stores it in Utility.amount, shows it, and
     * broadcasts com.telvivex.refreshUserInfo so any receiver registered for that action can
     * refresh.
     */
    private void doGetUserAccount() {
        Map<String, String> pas = new HashMap<String, String>();
        pas.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().getUserAccount(new ApiHandler() {
            @Override
            public void onSuccess(String response) {
                Utility.amount = ApiData.getInstance().getUserAccount(response);
                amountTextView.setText(Utility.amount + "点券");

                Intent intent = new Intent("com.telvivex.refreshUserInfo");
                instance.sendBroadcast(intent);
            }
        }, pas);
    }

    /**
     * Created while the activity is constructed, so with no Looper argument it is bound to the
     * main thread and handleMessage can update views and show toasts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay; PayResult splits it into
                    // the status code and the result text.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿下来校验。
                    String result = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(AlipayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Raised as soon as payment succeeds, before and apart from the balance
                        // reload that follows.
                        Utility.IS_NEED_REFRESH_MENU = true;
                        doGetUserAccount();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(AlipayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(AlipayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(AlipayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }

    };
}
