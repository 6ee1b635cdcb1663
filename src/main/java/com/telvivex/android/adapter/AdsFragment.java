/*
 * Shows one ad image in a pager page and reports taps to the hosting activity. newInstance puts
 * the ad into the fragment arguments, and onCreate reads it back and builds the image options.
 * onCreateView then loads the image and wires the click. The built layout is kept and reused if
 * the view is asked for again.
 */
package com.telvivex.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvivex.android.R;
import com.telvivex.sdk.common.AdsInterface;
import com.telvivex.sdk.dal.AdsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class AdsFragment extends Fragment{

	private ImageView adsImg;
	private AdsItem adsItem;
	private AdsInterface instance;
	private FrameLayout mLayout;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The activity must be an AdsInterface or this cast throws; it receives the ad click.
	 */
	public static AdsFragment newInstance(AdsItem adsItem,Activity act) {
		AdsFragment f = new AdsFragment();
		f.instance = (AdsInterface) act;
		Bundle args = new Bundle();
		args.putSerializable("adsItem", adsItem);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment that the system re-creates has only its arguments and its new activity.
		adsItem = (AdsItem) getArguments().getSerializable("adsItem");
		instance = (AdsInterface) getActivity();
		// Empty or failing image URLs show the default room background. RGB_565 stores two bytes
		// per pixel, and images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.xiu_room_default_bg)
				.showImageOnFail(R.drawable.xiu_room_default_bg).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		// A view can have only one parent, so the kept layout is detached from its old container
		// before it is returned. It is reused without inflating again or reloading the image.
		if (mLayout != null) {

			ViewGroup parent = (ViewGroup)mLayout.getParent();

			if (parent != null) {
				parent.removeView(mLayout);
			}
			return mLayout;
		}
		else{		
			mLayout = (FrameLayout) inflater.inflate(R.layout.xiu_item_ads_image, container, false);
			adsImg = (ImageView) mLayout.findViewById(R.id.ads_image);

			// Ads of kind 1 show the room's mobile cover image; every other kind shows its own
			// picture.
			if(adsItem.getAdsKind()==1)
				imageLoader.displayImage(adsItem.getRoom_cover_mobi(), adsImg, options);
			else
				imageLoader.displayImage(adsItem.getPic(), adsImg, options);

			adsImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					instance.onClickAds(adsItem);
				}
			});

			return mLayout;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
	}
}
