/*
 * startPreviewActivity snapshots the caller's window into the shared static mBytesRefs map, keyed
 * by the activity's class name. It passes that key as an intent extra before starting the
 * activity.
 */
package com.telvivex.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开新页面: 先把当前页面截图存起来(键随intent传过去), 新页面滑动返回时显示在下面
 */
public class IntentUtils {

	public static final String KEY_PREVIEW_IMAGE_CLASS = "preview_image_class";
	public static final Map<String, SoftReference<byte[]>> mBytesRefs = new HashMap<String, SoftReference<byte[]>>();

	public static void startPreviewActivity(Activity activity, Intent intent) {
		View view = activity.getWindow().getDecorView();
		// A window that is not yet laid out has zero size; then no snapshot or extra is added, and
		// the activity still starts.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
			view.draw(new Canvas(bitmap));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			bitmap.recycle();
			String key = activity.getClass().getName();
			// The SoftReference lets the JPEG bytes be freed under memory pressure, and a second
			// launch from the same class overwrites the earlier entry.
			mBytesRefs.put(key, new SoftReference<byte[]>(out.toByteArray()));
			intent.putExtra(KEY_PREVIEW_IMAGE_CLASS, key);
		}
		activity.startActivity(intent);
	}
}
