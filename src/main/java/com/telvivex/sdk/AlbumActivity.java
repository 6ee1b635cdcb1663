/*
 * Full-screen image viewer. It reads a URL array and a start index from the launching intent's
 * extras and shows each URL on its own ViewPager page, loading the images through Universal Image
 * Loader.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 看大图: 左右滑动浏览传入的图片, 从指定位置开始
 */
public class AlbumActivity extends TelvivexBaseActivity {

	private String[] imageUrls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiu_activity_album);
		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		ViewPager pager = (ViewPager) findViewById(R.id.album_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Pages are plain ImageViews created on demand and removed in destroyItem, so only the
			// pages the pager keeps alive stay attached.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(AlbumActivity.this);
				ImageLoader.getInstance().displayImage(imageUrls[position], imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// A missing position extra defaults to 0, the first image.
		pager.setCurrentItem(bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0));
	}
}
