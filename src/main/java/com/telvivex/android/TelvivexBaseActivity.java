/*
 * Hides the window title for every subclass. requestWindowFeature must run before setContentView,
 * which subclasses call after super.onCreate.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 各页面的基类: 去掉系统标题栏, 各页面自带导航栏
 */
public class TelvivexBaseActivity extends FragmentActivity {

	protected ViewGroup _mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
