/*
 * Shows a pop-up treasure chest panel over the room, driven by the host activity, which must
 * implement BoxInterface because onCreateView casts getActivity() to it. onCreateView inflates and
 * sizes the layout from Utility.screenWidth, fills the total and user counts from the activity,
 * and sends taps to doOpenBox or hideBoxFragment. onResume asks SocketsServer for the chest
 * account and starts the spinning backdrop through reFresh(true); onPause ends the spin.
 * showPriceMess takes a chest result, writes its counts to both the views and the activity, posts
 * a notice to the activity's handler, adds the won amount to Utility.amount, and plays a fade that
 * later swaps the open chest back to the closed one.
 */
package com.telvivex.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.room.BoxInterface;
import com.telvivex.sdk.sockets.BaoxiangInfoObj;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.util.Utility;
import com.nineoldandroids.animation.ObjectAnimator;

public class RoomBoxFragment2 extends Fragment {
	/**
	 * Host activity, set in onCreateView; the click handlers, reFresh and showPriceMess all go
	 * through it, so none of them may run before the view is created.
	 */
	private BoxInterface instance;

	private ImageView boxImg;
	private ImageView boxImgOpen;
	private ImageView boxBeginImg;
	private ImageView boxBg;
	/**
	 * Spins boxBg through a full turn every 5 seconds; reFresh(true) starts it and stopAni ends
	 * it.
	 */
	private ObjectAnimator boxAni;
	private TextView totalBoxCnt;
	private TextView usrBoxCnt;
	private RelativeLayout mLayout;
	private RelativeLayout boxLayout;

	private ImageView eggGiftView;
	private TextView giftTextView;
	/**
	 * One fade set, built once and shared by the gift image and its caption, so both run on the
	 * same timing and the same end listener.
	 */
	private AnimationSet animation;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the backgrounds of this fragment's views; runs after super.onDestroy, so
		// the views must not be shown again afterwards.
		unbindDrawables(mLayout);
	}

	/**
	 * Walks the view tree depth-first, clearing and detaching each background (its bitmap is not
	 * recycled, as the resource cache shares it with later views) and then emptying every group.
	 * Any exception, such as a background that is not a BitmapDrawable, stops the walk silently.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
				BitmapDrawable bd = (BitmapDrawable) view.getBackground();
				view.setBackgroundResource(0);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.instance = (BoxInterface) getActivity();
		mLayout = (RelativeLayout) inflater.inflate(R.layout.xiu_pop_room_box, container, false);
		boxLayout = (RelativeLayout) mLayout.findViewById(R.id.box_layout);

		// Sizes are scaled relative to the screen width
		int _height = Utility.screenWidth * 52 / 64;
		// With a 640 px wide screen, _height is 640*52/64 = 520 and _margin is 520*15/52 = 150.
		// Multiplying before the integer division stops the fraction from being cut to zero first.
		int _margin = _height * 15 / 52;
		boxLayout.getLayoutParams().height = _height;
		boxLayout.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.xiu_room_box_bg, getActivity()));

		boxImg = (ImageView) mLayout.findViewById(R.id.box_img);
		boxImg.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.xiu_room_box_normal, getActivity()));

		boxImgOpen = (ImageView) mLayout.findViewById(R.id.box_img_p);
		boxImgOpen.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.xiu_room_box_open, getActivity()));

		boxBg = (ImageView) mLayout.findViewById(R.id.box_img_bg);
		// The nineoldandroids animator finds the "rotation" property on boxBg by its name, so the
		// string must match a settable property.
		boxAni = ObjectAnimator.ofFloat(boxBg, "rotation", 0F, 360F);

		boxAni.setDuration(5000);
		// At 5 s per turn, 10000 repeats last about 50000 s, close to 14 hours, so the spin in
		// effect runs until stopAni ends it.
		boxAni.setRepeatCount(10000);

		totalBoxCnt = (TextView) mLayout.findViewById(R.id.more_box_total);
		usrBoxCnt = (TextView) mLayout.findViewById(R.id.more_box_text_r1);

		totalBoxCnt.setText(String.valueOf(instance.getBoxTotalCnt()));
		usrBoxCnt.setText(String.valueOf(instance.getBoxUserCnt()));

		this.eggGiftView = (ImageView) mLayout.findViewById(R.id.egg_gift_lay);
		RelativeLayout.LayoutParams eggGiftViewP = (RelativeLayout.LayoutParams) eggGiftView.getLayoutParams();
		// On a 640 px screen the gift image is 480 by 270, which is three quarters of the width at
		// a 16:9 shape.
		eggGiftViewP.width = Utility.screenWidth * 480 / 640;
		eggGiftViewP.height = Utility.screenWidth * 270 / 640;
		eggGiftViewP.setMargins(0, 0, 0, _margin);
		eggGiftView.setLayoutParams(eggGiftViewP);

		this.giftTextView = (TextView) mLayout.findViewById(R.id.egg_gift_text);
		RelativeLayout.LayoutParams giftTextViewP = (RelativeLayout.LayoutParams) giftTextView.getLayoutParams();
		// With _height 520 this margin is 230 px, which puts the caption above the gift image's
		// 150 px bottom margin.
		int _marginText = _height * 23 / 52;
		giftTextViewP.setMargins(0, 0, 0, _marginText);
		giftTextView.setLayoutParams(giftTextViewP);

		boxBeginImg = (ImageView) mLayout.findViewById(R.id.box_img_kai);
		// Both the start image and the closed chest open the box through the activity.
		boxBeginImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.doOpenBox();
			}
		});
		boxImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.doOpenBox();
			}
		});

		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(1000);

		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		// fadeOut waits 2000 ms, so each run fades in over the first second, stays fully visible
		// until 2 s, and fades out by 3 s.
		fadeOut.setStartOffset(2000);
		fadeOut.setDuration(1000);

		// Passing false keeps each child's own AccelerateInterpolator instead of one shared
		// interpolator.
		animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setRepeatCount(1);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				// Undoes what showPriceMess set up: hides the prize and shows the closed chest
				// again.
				eggGiftView.setVisibility(View.GONE);
				giftTextView.setVisibility(View.GONE);
				boxImgOpen.setVisibility(View.GONE);
				boxImg.setVisibility(View.VISIBLE);
			}

		});

		Button spaceBtn = (Button) mLayout.findViewById(R.id.space_touming_btn);
		spaceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping this button closes the panel through the activity, not through the
				// fragment itself.
				instance.hideBoxFragment();
			}
		});

		return mLayout;
	}

	/**
	 * end() moves the rotation to its final value and cancels the remaining repeats; onPause calls
	 * this.
	 */
	public void stopAni() {
		this.boxAni.end();
	}

	/**
	 * Copies the activity's current counts into the labels. withAni is a boxed Boolean, so passing
	 * null throws when it is unboxed.
	 */
	public void reFresh(Boolean withAni) {
		totalBoxCnt.setText(String.valueOf(instance.getBoxTotalCnt()));
		usrBoxCnt.setText(String.valueOf(instance.getBoxUserCnt()));

		if (withAni)
			boxAni.start();
	}

	public void showPriceMess(BaoxiangInfoObj boxInfo) {
		totalBoxCnt.setText(String.valueOf(boxInfo.nLuckyChestDotMoney));
		usrBoxCnt.setText(String.valueOf(boxInfo.nUserLuckyChestCount));
		// Writes the new counts back to the activity as well, so a later reFresh shows these
		// values and not older ones.
		instance.setBoxTotalCnt(boxInfo.nLuckyChestDotMoney);
		instance.setBoxUserCnt(boxInfo.nUserLuckyChestCount);
		giftTextView.setText("开宝箱获得" + boxInfo.nDotMoney + "点券");
		Message msg = new Message();
		Bundle b = new Bundle();
		// The notice for the activity's handler carries code 1000 and a congratulation text that
		// includes the won amount.
		b.putInt("code", 1000);
		b.putString("message", "恭喜您开宝箱获得 " + boxInfo.nDotMoney + " 点券!");
		msg.setData(b);
		instance.getHandler().sendMessage(msg);
		// Adds to a shared running total, so handling the same result twice counts the amount
		// twice.
		Utility.amount += boxInfo.nDotMoney;

		// Shows the open chest until the fade's end listener switches back.
		boxImg.setVisibility(View.GONE);
		boxImgOpen.setVisibility(View.VISIBLE);

		// Both views start the same AnimationSet before they are made visible, so they fade in
		// together from alpha 0.
		eggGiftView.startAnimation(animation);
		giftTextView.startAnimation(animation);
		eggGiftView.setVisibility(View.VISIBLE);
		giftTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAni();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests the chest account from the server, then shows the activity's current counts and
		// starts the spin.
		SocketsServer.getInstance().getMyBaoxiangAccount();
		this.reFresh(true);
	}
}
