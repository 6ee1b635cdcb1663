/*
 * Plays gift animations over a video area. Each gift is looked up by stage id in the shared
 * Utility.giftMap, and nothing happens when it is absent.
 */
package com.telvivex.sdk.animation;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 送礼动画
 */
public class AnimUtil {

	/**
	 * 大数量礼物: 礼物图在视频区中央放大后渐隐, 播完移除
	 */
	public static void add(Context context, final ViewGroup playLayout, int stageId, int num, boolean isFullScreen) {
		Gift gift = Utility.giftMap.get(stageId);
		if (gift == null) {
			return;
		}
		final ImageView img = new ImageView(context);
		// The image is a third of the screen width in full screen and a quarter otherwise; on a
		// 1080-pixel-wide screen that is 360 or 270 pixels square.
		int size = Utility.screenWidth / (isFullScreen ? 3 : 4);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		playLayout.addView(img, lp);
		ImageLoader.getInstance().displayImage(gift.getImageurl(), img, Utility.options);

		AnimationSet set = new AnimationSet(true);
		// Grows from 20% to 150% of its size around its own centre.
		set.addAnimation(new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		// The fade waits 1500 ms, so the image stays opaque while it grows.
		fade.setStartOffset(1500);
		set.addAnimation(fade);
		set.setDuration(2500);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted so the view leaves its parent after the current drawing pass
				// ends, not while the finished animation is still being handled.
				playLayout.post(new Runnable() {
					@Override
					public void run() {
						playLayout.removeView(img);
					}
				});
			}
		});
		img.startAnimation(set);
	}

	/**
	 * 小数量礼物: 在礼物图上播放动画(动画结束时由调用方隐藏)
	 */
	public static void showGiftAni(ImageView giftAniImg, int stageId, int num, Animation ani) {
		Gift gift = Utility.giftMap.get(stageId);
		if (gift == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(gift.getImageurl(), giftAniImg, Utility.options);
		giftAniImg.setVisibility(ImageView.VISIBLE);
		giftAniImg.startAnimation(ani);
	}
}
