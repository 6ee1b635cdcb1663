/*
 * Collects a prepaid card number and password and posts them as a form request to the payment
 * host, together with the amount, room and card kind chosen in MobilepayActivity. onCreate reads
 * those three int extras and titles the screen by cardKind. onClick checks the two fields, shows a
 * progress dialog and sends the request, and the request's callbacks close the dialog and report
 * the outcome.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.util.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MobilepayStep2Activity extends TelvivexBaseActivity implements OnClickListener  {
    
	private MobilepayStep2Activity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private Button nextBtn;
	private EditText cardNo,cardPass;
	private int roomId=0,cardKind=0,amount=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_mobile_2);
        // getExtras is used without a null check, so this screen must be started with the extras
        // that MobilepayActivity puts in.
        roomId = getIntent().getExtras().getInt("roomId");
        cardKind = getIntent().getExtras().getInt("cardKind");
        amount = getIntent().getExtras().getInt("amount");
        navBar = (LinearLayout)findViewById(R.id.nav_bar);
        TextView titleText = (TextView)navBar.findViewById(R.id.home_tag_title);
        // Kinds 0, 3 and 1 get their own title; any other kind keeps the layout's default title
        // text.
        if (cardKind == 0) {
        	titleText.setText("神州行充值卡");
        } else if (cardKind == 3) {
        	titleText.setText("电信充值卡");
        } else if (cardKind == 1) {
        	titleText.setText("联通充值卡");
        }
        leftBtn = (ImageButton)navBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
        nextBtn = (Button)this.findViewById(R.id.next_btn);
        nextBtn.setText("确定");
        nextBtn.setOnClickListener((OnClickListener) this);
        cardNo = (EditText)this.findViewById(R.id.card_no);
        cardPass = (EditText)this.findViewById(R.id.card_pass);
        roomId = this.getIntent().getExtras().getInt("roomId");     
    }
    
	@Override
	public void onClick(View v) {
		String errorMsg = null;
		// The emptiness check uses the raw text, while the values sent below are trimmed.
		if("".equals(cardNo.getText().toString()) || "".equals(cardPass.getText().toString())) {
			errorMsg = "请输入卡号和密码!";
			Utility.showToast(instance, errorMsg);
			return;
		}
		Utility.showProgressDialog(instance,"充值中","充值中...");
		RequestParams params = new RequestParams();
		params.put("userId", String.valueOf(Utility.user.getUserid()));
		params.put("money",String.valueOf(this.amount));
		params.put("roomid", String.valueOf(this.roomId));
		params.put("sourceid", String.valueOf(Utility.report.getPartnerId()));
		params.put("serialNumber", cardNo.getText().toString().trim());
		params.put("Password", cardPass.getText().toString().trim());
		params.put("cardtype", String.valueOf(this.cardKind));
		params.put("parterid",String.valueOf(Utility.report.getClientKind()));
		
		String url="https://newpay.payhost.example/MobilePay/VIPPay/PayCard/MobilePayCardIndex.aspx";
		AsyncHttpClient client = new AsyncHttpClient();
   		// Both callbacks close the progress dialog shown above, so every finished request removes
   		// it.
   		client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
			    public void onSuccess(String response) {
					Utility.closeProgressDialog();
					try{
						// Only a body of exactly "1" counts as accepted; in that case the card
						// fields are cleared for the next card.
						if (response != null && response.equals("1")) {
						    Utility.showAlertDialog(instance,"正在为您充值,请十分钟后重新登录查看点券是否加上!","确定");
						    cardNo.setText("");
						    cardPass.setText("");
						}else {
							Utility.showToast(instance,"充值请求提交失败，请重新提交!");
						}
						// Set after any response body, accepted or not, so the refresh flag is
						// raised whenever the server answered without an exception.
						Utility.IS_NEED_REFRESH_MENU = true;
					}catch(Exception ex){
						Utility.showToast(instance,"充值异常,请稍后重试!");
					} 
			    }
			   @Override    
		       public void onFailure(Throwable error, String content) {   
			    	  Utility.closeProgressDialog();
				      Utility.showToast(instance,"充值异常,请稍后重试!");
		       }
		});
		
	}

    
}
