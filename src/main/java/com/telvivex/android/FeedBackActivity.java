/*
 * Feedback screen. onCreate sets the nav bar title, shows the divider and a right-hand send
 * button, and wires the left button to close the screen. Pressing send clears the text box and
 * shows a thank-you toast.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.util.Utility;

public class FeedBackActivity extends TelvivexBaseActivity {

	private FeedBackActivity instance;
	
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private EditText contentText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.instance = this;
		setContentView(R.layout.activity_feedback);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.feed_back);
		
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		ImageView devideImg = (ImageView) navBar.findViewById(R.id.nav_devide_img);
		devideImg.setVisibility(View.VISIBLE);
		
		rightBtn = (TextView) navBar.findViewById(R.id.nav_right_btn);
		// The right button is made visible here and labelled with the send text.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// contentText is assigned only at the end of onCreate, but this runs on a later
				// click, so the field is set by then.
				contentText.setText("");
				Utility.showToast(instance, "感谢您的宝贵意见!");
			}
		});
		contentText = (EditText)findViewById(R.id.content_text);
	}

}
