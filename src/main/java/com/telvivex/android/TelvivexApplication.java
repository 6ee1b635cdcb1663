/*
 * Sets up the global ImageLoader once at process start, so displayImage calls made from any screen
 * find it already initialised.
 */
package com.telvivex.android;

import org.litepal.LitePalApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 启动时初始化图片加载器; LitePalApplication 给 DataSupport 提供 Context
 */
public class TelvivexApplication extends LitePalApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
