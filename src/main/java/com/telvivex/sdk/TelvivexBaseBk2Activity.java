/*
 * Base activity that places every subclass layout inside a swipe-to-close SlidingLayout with a
 * preview image behind it. setContentView inflates slide_layout, adds the subclass layout to
 * content_view, and attaches a slide listener. As the panel moves, the listener hides the
 * keyboard, shifts the preview, and finishes the activity when the slide is complete. The preview
 * bytes come from IntentUtils.mBytesRefs, keyed by an intent extra; if no decodable image is
 * found, sliding is switched off. finish removes that map entry.
 */
package com.telvivex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvivex.sdk.base.IntentUtils;
import com.telvivex.sdk.base.SlidingLayout;
import com.nineoldandroids.view.ViewHelper;

@SuppressLint("NewApi")
public class TelvivexBaseBk2Activity extends FragmentActivity {

	/**
	 * The starting horizontal shift of the preview, set in setContentView: with a screen 1080 px
	 * wide it is -0.3 * 1080 / 2 = -162 px.
	 */
	private float mInitOffset;
	/**
	 * At 1.00 the scale formula gives 1 + |offset| * 0 = 1 for every offset, so the preview keeps
	 * its full size.
	 */
	private static final float MIN_SCALE = 1.00f;
	public static String KEY_PREVIEW_IMAGE = "preview_image";
	private String imageKeyIntent;
	private View mPreview;
	private InputMethodManager managerBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content is set, because window features cannot be requested
		// after content has been added.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		managerBase = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}

	@SuppressLint("NewApi")
	@Override
	public void setContentView(int layoutResID) {
		// The base frame always uses slide_layout, and the caller's layout is inflated into
		// content_view below.
		super.setContentView(R.layout.slide_layout);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInitOffset = -0.3f * dm.widthPixels / 2;
		mPreview = findViewById(R.id.iv_preview);
		final FrameLayout contentView = (FrameLayout) findViewById(R.id.content_view);
		final FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		lp1.setMargins(0, 0, 0, 0);
		// The layout is inflated with no parent, so lp1 supplies its layout params and it fills
		// the frame.
		contentView.addView(mInflater.inflate(layoutResID, null), lp1);
		final SlidingLayout slideLayout = (SlidingLayout) findViewById(R.id.slide_layout);
		slideLayout.setShadowResource(R.drawable.sliding_back_shadow);
		slideLayout.setSliderFadeColor(Color.TRANSPARENT);
		slideLayout.setPanelSlideListener(new SlidingLayout.SimpleSlideListener() {

					@Override
					public void onPanelSlide(View panel, float slideOffset) {
						// The keyboard is hidden on every slide callback, so it never stays open
						// over a closing screen.
						baseHideSoftKeybord();
						float scale = MIN_SCALE + Math.abs(slideOffset)
								* (1 - MIN_SCALE);
						int sdk = android.os.Build.VERSION.SDK_INT;
						// A zero or negative offset resets the preview scale and leaves
						// translation and alpha as they are.
						if (slideOffset <= 0) {
							if (sdk >= 11) {
								mPreview.setScaleX(MIN_SCALE);
								mPreview.setScaleY(MIN_SCALE);
							} else {
								ViewHelper.setScaleX(mPreview, MIN_SCALE);
								ViewHelper.setScaleY(mPreview, MIN_SCALE);
							}
						} else if (slideOffset < 1.0f) {
							if (sdk >= 11) {
								mPreview.setAlpha(1.0f);
								// The preview slides from mInitOffset toward 0: at offset 0.5 with
								// mInitOffset -162 it sits at -81 px.
								mPreview.setTranslationX(mInitOffset
										* (1 - slideOffset));
								mPreview.setScaleX(scale);
								mPreview.setScaleY(scale);
							} else {
								// Below API 11 the alpha follows slideOffset, so the preview fades
								// in; from API 11 it is held at 1.
								ViewHelper.setAlpha(mPreview, slideOffset);
								ViewHelper.setTranslationX(mPreview, mInitOffset
										* (1 - slideOffset));
								ViewHelper.setScaleX(mPreview, scale);
								ViewHelper.setScaleY(mPreview, scale);
							}
						} else {
							if (sdk >= 11) {
								mPreview.setScaleX(1);
								mPreview.setScaleY(1);
								mPreview.setAlpha(1);
								mPreview.setTranslationX(0);
							} else {
								ViewHelper.setScaleX(mPreview, 1);
								ViewHelper.setScaleY(mPreview, 1);
								ViewHelper.setAlpha(mPreview, 1);
								ViewHelper.setTranslationX(mPreview, 0);
							}
							// When fully slid, the preview is reset and the activity closes with
							// its exit animation turned off.
							finish();
							overridePendingTransition(0, 0);
						}
					}
				});

		imageKeyIntent = getIntent().getStringExtra(
				IntentUtils.KEY_PREVIEW_IMAGE_CLASS);
		if (imageKeyIntent != null) {
			// A missing map entry and an empty reference both end in null, and either one disables
			// sliding below.
			byte[] array = IntentUtils.mBytesRefs.get(imageKeyIntent) != null
					? IntentUtils.mBytesRefs.get(imageKeyIntent).get() : null;
			if (array != null && array.length > 0) {
				BitmapFactory.Options options;
				options = new BitmapFactory.Options();
				final Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0,
						array.length, options);
				if (bitmap != null) {
					((ImageView) mPreview).setImageBitmap(bitmap);
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						mPreview.setScaleX(1);
						mPreview.setScaleY(1);
					} else {
						ViewHelper.setScaleX(mPreview, 1);
						ViewHelper.setScaleY(mPreview, 1);
					}
				} else {
					// Bytes that do not decode to a bitmap also disable sliding, so the panel
					// cannot be swiped over an empty preview.
					slideLayout.setSlideable(false);
				}
			} else {
				slideLayout.setSlideable(false);
			}
		} else {
			slideLayout.setSlideable(false);
		}
	}
	

	
	private void baseHideSoftKeybord(){
		// getCurrentFocus is null when no view has focus, and then there is no window token to
		// hide the keyboard from.
		if (  this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null  ) {
			managerBase.hideSoftInputFromWindow( this.getCurrentFocus().getWindowToken(),0);
		}
	}

	/**
	 * Both overloads ignore their second argument and use the single-argument version.
	 */
	protected void setContentView(int layoutResID, int titleResId) {
		setContentView(layoutResID);
	}

	protected void setContentView(int layoutResID, boolean hideTitle) {
		setContentView(layoutResID);
	}

	@Override
	public void finish() {
		// The entry is removed so the static map does not keep the preview bytes after this
		// activity closes.
		if (imageKeyIntent != null)
			IntentUtils.mBytesRefs.remove(imageKeyIntent);
		super.finish();
	}

}
