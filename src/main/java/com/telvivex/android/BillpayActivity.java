/*
 * Lets the user pick or type a top-up amount on the same layout as the Alipay screen, with its two
 * info lines hidden, and pays through a web page instead of an SDK. Preset buttons and the amount
 * field keep each other in step: a click writes the field, and each text change re-marks the
 * matching button. On confirm, doPayAction asks the server for a payment page address and opens it
 * in MyWebView2Activity. When the user comes back, onResume reloads the balance through
 * doGetUserAccount.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillpayActivity extends TelvivexBaseActivity implements View.OnClickListener {
    private LinearLayout navBar;
    private ImageButton leftBtn;
    private Button nextBtn;
    /**
     * Points at this activity so the anonymous callbacks can use it as a Context, start the web
     * view and finish the screen.
     */
    private BillpayActivity instance;

    private TextView userAccount;
    private TextView amountTextView;
    private TextView info1;
    private TextView info2;
    private int roomId = 0;
    /**
     * Starts at 100 to match the pre-selected pay100 button; replaced by preset clicks and by the
     * parsed field text on confirm.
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
     * Preset strings in the order selectBtnIndex uses, so index 5 ("100") selects pay100.
     */
    private String[] alipay_money = {"5", "10", "15", "30", "50", "100", "200", "500", "1000", "5000", "10000"};

    /**
     * Lets onResume tell the resume that follows onCreate apart from later ones.
     */
    private Boolean isFirst = true;

    /**
     * Clears every preset, marks the tapped one, maps its id to an amount and writes it into the
     * field, which in turn fires the TextWatcher.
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

            payAmount.setText(String.valueOf(amount));
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The first resume comes right after onCreate, which already shows Utility.amount, so only
        // later resumes, such as returning from the payment web page, reload the balance.
        if (!isFirst) {
            doGetUserAccount();
        }

        isFirst = false;
    }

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
                BillpayActivity.this.instance.finish();
            }
        });

        TextView title = (TextView) navBar.findViewById(R.id.home_tag_title);
        title.setText(R.string.bill_pay);

        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(BillpayActivity.this);

        userAccount = (TextView) findViewById(R.id.user_account);
        userAccount.setText(Utility.user.getNickname());

        amountTextView = (TextView) findViewById(R.id.current_amount);
        amountTextView.setText(Utility.amount + "点券");

        info1 = (TextView) findViewById(R.id.info_line_1);
        // The shared layout carries two info lines that this screen hides.
        info1.setVisibility(View.GONE);

        info2 = (TextView) findViewById(R.id.info_line_2);
        info2.setVisibility(View.GONE);

        payAmount = (EditText) findViewById(R.id.pay_amount);
        // Filled before the watcher is added and before the preset buttons are found, so
        // selectBtnIndex is not called while they are still null; pay100 is then marked by hand
        // below.
        payAmount.setText(String.valueOf(amount));

        payAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "500" after trimming matches index 7 and selects pay500; any other text,
                // such as "250", clears all presets.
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
     * Requires a whole string of digits with a non-zero first digit: "15" passes, while "", "0"
     * and "015" fail and only produce a toast.
     */
    private boolean isNumber(String strEmail) {
        String strPattern = "^[1-9]\\d*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);

        return m.matches();
    }

    /**
     * Clears all eleven presets, then marks the one at index; -1 or any other value outside 0 to
     * 10 leaves none selected.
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
        // The field text, not a preset, decides the amount, so any positive whole number that
        // passes isNumber is charged.
        String payMoney = payAmount.getText().toString();
        if (!isNumber(payMoney)) {
            Utility.showToast(instance, "请输入正确的充值金额!");
        } else {
            amount = Integer.parseInt(payMoney);
            Utility.showProgressDialog(instance, "加载中...", "加载中...");
            doPayAction();
        }
    }

    private void doPayAction() {
        // Identifies the user by their sign instead of a user id, and sends the amount, roomId and
        // partner id.
        StringBuffer url = new StringBuffer();
        url.append("https://newpay.livepay.example/MobileWeb/YeePay/");
        url.append("MobileYeePayInterface.aspx?");
        url.append("sign=");
        url.append(Utility.user.getSign());
        url.append("&Money=");
        url.append(amount);
        url.append("&RoomID=");
        url.append(roomId);
        url.append("&SourceID=");
        url.append(Utility.report.getPartnerId());


        ApiClient.getInstance().doGetJsonByUrl(new ApiHandler() {
            @Override
            public void onSuccess(String orderInfo) {
                Utility.closeProgressDialog();

                // The literal reply "Error" marks a server-side failure; any other reply is taken
                // as the payment page address.
                if (orderInfo.equals("Error")) {
                    Utility.showToast(instance, "发生异常,请稍后再试!");
                    return;
                }

                final String redUrl = orderInfo;
                // The reply is handed over unchanged as the url extra.
                Intent intent = new Intent(BillpayActivity.this.instance, MyWebView2Activity.class);
                intent.putExtra("url", redUrl);
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Utility.closeProgressDialog();

                Utility.showToast(instance, "发生异常,请稍后再试!");
            }
        }, url.toString());
    }


    /**
     * Reloads the balance into Utility.amount and the on-screen text, then broadcasts
     * com.telvivex.refreshUserInfo so registered receivers can refresh too.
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
}
