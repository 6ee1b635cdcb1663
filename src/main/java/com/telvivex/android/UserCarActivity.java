/*
 * Shows the signed-in user's cars in a grid loaded from the server, and lets the user either
 * select a car or renew an expired one. onCreate sets up the nav bar, the two buy entries that
 * open SmallActivity and a grid adapter, then requests the list. The adapter calls back through
 * setCarAction, which sends expired cars through a confirmation dialog to doBuyCarAction and
 * others to doSetCarTask. After a successful renewal or selection the list is requested again. A
 * renewal also reloads the balance into Utility.amount and broadcasts a user-info refresh.
 */
package com.telvivex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.adapter.UserCardCarListAdapter;
import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.intent.CarInterface;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCarActivity extends TelvivexBaseActivity implements CarInterface {

    /**
     * Holds this activity so the anonymous listeners and server callbacks can pass it as the
     * Context.
     */
    private UserCarActivity instance;
    private LinearLayout navBar;
    private TextView carDes,carNumber,noCarTips;
    private Button buyCarBtn;
    private ImageButton leftBtn;
    private GridView carGridView;
    /**
     * Starts empty so the adapter has a list before the first response; each successful load
     * assigns a new list here and hands it to the adapter through setCarList.
     */
    private List<Car> carList = new ArrayList<Car>();
    private UserCardCarListAdapter carGridViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.xiu_activity_car);
        navBar = (LinearLayout) findViewById(R.id.nav_bar);
        ((TextView) navBar.findViewById(R.id.home_tag_title))
                .setText("我的座驾");
        leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });

        carDes = (TextView)this.findViewById(R.id.car_des);
        carNumber = (TextView)this.findViewById(R.id.car_no);
        carDes.setText("我的座驾");

        buyCarBtn = (Button)this.findViewById(R.id.buy_car_btn);
        buyCarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSmallAction();
            }
        });


        carGridView = (GridView)findViewById(R.id.carGridView);
        carGridViewAdapter = new UserCardCarListAdapter(instance,carList);
        carGridView.setAdapter (carGridViewAdapter);

        // The user id comes from the static Utility.user, so a signed-in user must exist before
        // this screen opens; the grid stays empty until the response arrives.
        doGetUserCar(String.valueOf(Utility.user.getUserid()));

        noCarTips = (TextView)this.findViewById(R.id.no_car_tips);
        noCarTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSmallAction();
            }
        });
    }

    /**
     * Fetches the user's cars and shows the count, then either refills the grid or shows the
     * no-car tip. For example, 3 cars show "共 3 辆" and refresh the adapter, while 0 cars show "共 0
     * 辆" and make the tip visible. A non-empty result leaves the tip's visibility unchanged.
     */
    private void doGetUserCar (final String userId) {

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);

        ApiClient.getInstance().getUserCarList(new ApiHandler() {
            public void onSuccess(String response) {

                carList = ApiData.getInstance().getUserCarList(response);
                carNumber.setText("共 "+ carList.size() + " 辆");
                if (carList.size()>0){
                    carGridViewAdapter.setCarList(carList);
                    carGridViewAdapter.notifyDataSetChanged();
                }else{
                    noCarTips.setText("您目前还没有自己的座驾，去买车点击我!");
                    noCarTips.setVisibility(View.VISIBLE);
                }
            }
        }, params);
    }

    /**
     * Both the buy button and the no-car tip call this, so they open the same SmallActivity screen
     * through IntentUtils.
     */
    public void goToSmallAction(){
        Intent intent = new Intent(instance, SmallActivity.class);
        IntentUtils.startPreviewActivity(instance, intent);
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void setCarAction(Car car, int effectDay) {

        // An expired car (negative days left) is offered for maintenance, otherwise it is selected
        if (effectDay < 0) {
            clickBuyBtn(car);
        } else {
            doSetCarTask(car);
        }
    }

    public void clickBuyBtn(final Car car) {
        showLoginAlertDialog(car, "确定维护该汽车?","确定维护该汽车?","确定");
    }

    /**
     * The positive button dismisses the dialog before starting the renewal request. The negative
     * button has a null listener, so it only closes the dialog.
     */
    public void showLoginAlertDialog(final Car car,String title,String text,String buttonText) {

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
        builder.setTitle(title);
        builder.setMessage(text);

        builder.setPositiveButton(buttonText,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                doBuyCarAction(car);
            }
        });

        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Sends a renewal for a single month, since "monthNum" is fixed at 1, together with the user's
     * sign. A return code of 0 shows a toast, reloads the car list and reloads the account. Any
     * other code shows the server's message and changes nothing locally.
     */
    private void doBuyCarAction(final Car car){

        Map<String, String> pas = new HashMap<>();
        pas.put("userId", String.valueOf(Utility.user.getUserid()));
        pas.put("carId", String.valueOf(car.getCarID()));
        pas.put("itemId", String.valueOf(car.getItemID()));
        pas.put("monthNum", "1");
        pas.put("usersign", Utility.user.getSign());

        ApiClient.getInstance().doCareCarAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {

                ReturnMessage rm = ApiData.getInstance().doBuyCarAction(response);
                if (rm.getReturnCode() == 0){
                    Utility.showToast(instance,"维护成功!");

                    doGetUserCar(String.valueOf(Utility.user.getUserid()));

                    doGetUserAccount();

                }else{
                    Utility.showToast(instance, rm.getMessage());
                }
            }
        }, pas);
    }

    /**
     * Stores the new balance in the static Utility.amount, then broadcasts the action
     * "com.telvivex.refreshUserInfo" so receivers can redraw user info. An exception from sending
     * the broadcast is caught and ignored.
     */
    private void doGetUserAccount(){

        Map<String, String> pas = new HashMap<>();
        pas.put("userId", String.valueOf(Utility.user.getUserid()));
        ApiClient.getInstance().getUserAccount(new ApiHandler() {
            @Override
            public void onSuccess(String response) {

                Utility.amount = ApiData.getInstance().getUserAccount (response);

                try {
                    Intent intent = new Intent("com.telvivex.refreshUserInfo");
                    instance.sendBroadcast(intent);
                } catch (Exception e) {

                }
            }

        }, pas);
    }

    /**
     * Only the car id is sent to select the car. On success the whole Car object is stored on
     * Utility.user through setCarInfo, and then the list is reloaded so the grid reflects the
     * change.
     */
    private void doSetCarTask (final Car car) {


        int carId = car.getCarID();

        ApiClient.getInstance().doSetCarAction(new ApiHandler() {
            @Override
            public void onSuccess(String response) {

                ReturnMessage rm = ApiData.getInstance().doGetReturnMessage(response);
                if (rm.getReturnCode() == 0){

                    Utility.showToast(instance, "设置成功!");

                    Utility.user.setCarInfo(car);
                    doGetUserCar(String.valueOf(Utility.user.getUserid()));

                }else{

                    Utility.showToast(instance, rm.getMessage());
                }
            }
        }, String.valueOf(carId));
    }
}
