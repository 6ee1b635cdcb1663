/*
 * Holds the app's process-wide state in mutable static fields, such as the logged-in user, login
 * and network flags, screen metrics and gift, car, family and user caches, next to helpers for
 * toasts, dialogs, network checks, dimension conversion and bitmaps. No field is synchronized, so
 * all callers share one copy and see each other's writes. initBeforeClose resets the session part
 * of that state, while giftMap, the package, star, active, car and family collections and baseInfo
 * keep their contents.
 */
package com.telvivex.sdk.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.dal.BaseInfo;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.FamilyInfo;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.HostStarInfo;
import com.telvivex.sdk.dal.StartReport;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.dal.UserJson;

import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局状态与常用工具
 */
public class Utility {

	public static final String TOKEN = "YOUR_API_TOKEN";
	public static final String imgHost = "http://avatars.example";
	public static final int minYoukeId = 1000000000;
	/**
	 * Read once when the class loads.
	 */
	public static final int sdkInt = Build.VERSION.SDK_INT;

	/**
	 * Starts as User(0) rather than null and is reset the same way on close, so readers need no
	 * null check.
	 */
	public static User user = new User(0);
	public static StartReport report = new StartReport();
	public static BaseInfo baseInfo = new BaseInfo();
	public static int amount = 0;
	public static int onlineUser = 0;
	public static int shareBonus = 0;

	public static boolean IS_LOGIN = false;
	public static boolean IS_LOGIN_IN_ROOM = false;
	public static boolean IS_NEED_REFRESH_MENU = false;
	public static boolean netWorkOk = false;
	public static boolean _active = false;
	public static int _activeRoomid = 0;

	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Stays 1.0 until some caller stores the display density here; dip2px reads only this field.
	 */
	public static float scale = 1.0f;

	/**
	 * Keyed by stage id; setGiftFast copies image URLs from it.
	 */
	public static Map<Integer, Gift> giftMap = new HashMap<Integer, Gift>();
	public static List<PackageBo> packageBoList = new ArrayList<PackageBo>();
	public static Map<Integer, PackageBo> packageBoMap = new HashMap<Integer, PackageBo>();
	public static List<HostStarInfo> hostStarInfoList = new ArrayList<HostStarInfo>();
	public static Map<Integer, ActiveEvent> allActiveMap = new HashMap<Integer, ActiveEvent>();
	public static List<Car> allCarList = new ArrayList<Car>();
	public static Map<Integer, FamilyInfo> familyInfoMap = new HashMap<Integer, FamilyInfo>();
	/**
	 * Holds View objects, which keep their Context alive until initBeforeClose clears the map.
	 */
	public static Map<Integer, View> giftViewCache = new HashMap<Integer, View>();
	public static Map<String, Long> sharePlayHistory = new HashMap<String, Long>();

	// 分享列表中正在播放的视频
	public static boolean isVideoViewAppend = false;
	/**
	 * -2 is the starting value that initBeforeClose restores.
	 */
	public static int appendPos = -2;

	/**
	 * Shared image loader options that cache every loaded image in memory and on disk.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * At most one progress dialog is tracked; showing a new one dismisses the old first.
	 */
	private static ProgressDialog progressDialog;
	private static Bitmap avaterBitmapTemp;
	/**
	 * The VideoView may be collected under memory pressure, so getCustomerVideo can return null
	 * even after a set.
	 */
	private static SoftReference<VideoView> customerVideo;
	/**
	 * Keyed by partner id, filled by setGiftFast.
	 */
	private static Map<Integer, Gift> giftFastMap = new HashMap<Integer, Gift>();
	/**
	 * Keyed by the user id's decimal string.
	 */
	private static Map<String, UserJson> userJsonMap = new HashMap<String, UserJson>();

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text, int gravity) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showProgressDialog(Context context, String title, String message) {
		closeProgressDialog();
		// Indeterminate and cancelable, so the back key can dismiss it; closeProgressDialog then
		// finds it not showing and only drops the reference.
		progressDialog = ProgressDialog.show(context, title, message, true, true);
	}

	public static void closeProgressDialog() {
		// Exceptions from dismiss, such as when the owning window is already gone, are swallowed
		// and the reference is cleared either way.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		progressDialog = null;
	}

	public static void showAlertDialog(Context context, String message, String button) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null).show();
	}

	// 网络不可用时提示去设置网络
	public static void showWifiDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络不可用").setMessage("当前网络不可用,是否设置网络?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	public static boolean getNetWorkStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null with no active network, which counts as offline.
		return info != null && info.isConnected();
	}

	// 0:无网络 1:wifi 2:其他网络
	public static int getNetWorkKind(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected non-Wi-Fi type, mobile or otherwise, maps to 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static int dip2px(float dpValue) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at scale 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reads the live density instead of the cached scale field.
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static String getVerName(Context context) {
		// Any failure yields an empty name; getVerCode likewise yields 0.
		try {
			return getPackageInfo(context).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVerCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String HtmlEncode(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// X and Y factors are separate, so the aspect ratio is not kept: 200×100 to 100×100 scales
		// by 0.5 and 1.0.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
		// Only BitmapDrawable is accepted; any other drawable fails the cast with
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return new BitmapDrawable(zoomBitmap(bitmap, width, height));
	}

	// 以省内存的方式读取图片资源
	public static BitmapDrawable getBitMapDrawableFromId(int resId, Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is, null, opt));
	}

	public static InputStream Bitmap2InputStream(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 100 keeps detail but discards transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	public static Bitmap InputStream2Bitmap(InputStream is) {
		// Returns null when the stream cannot be decoded.
		return BitmapFactory.decodeStream(is);
	}

	// 指定大小的空白图片(视频未到时显示)
	public static byte[] Bitmap2Bytes2(int width, int height) {
		// A fresh ARGB_8888 bitmap is fully transparent, and PNG keeps that alpha.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// 列表底部"加载中"
	public static LinearLayout addPageProgressBarLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("加载中...");
		layout.addView(text);
		// Starts hidden; the caller must make it visible.
		layout.setVisibility(View.GONE);
		return layout;
	}

	public static Bitmap getAvaterBitmapTemp() {
		return avaterBitmapTemp;
	}

	public static void releaseAvaterBitmapTemp() {
		// Checking isRecycled avoids recycling twice; the field is cleared in both cases.
		if (avaterBitmapTemp != null && !avaterBitmapTemp.isRecycled()) {
			avaterBitmapTemp.recycle();
		}
		avaterBitmapTemp = null;
	}

	public static VideoView getCustomerVideo() {
		return customerVideo == null ? null : customerVideo.get();
	}

	public static void setCustomerVideoView(SoftReference<VideoView> videoView) {
		customerVideo = videoView;
	}

	// 每个合作商的快速赠送礼物
	public static Gift getGiftFast(int parterId) {
		return giftFastMap.get(parterId);
	}

	public static void setGiftFast(int stageId, int num, int parterId) {
		Gift gift = new Gift();
		gift.setStageid(stageId);
		gift.setNum(num);
		// The image URL is copied once now; if giftMap lacks the stage, the fast gift has no image
		// URL.
		if (giftMap.get(stageId) != null) {
			gift.setImageurl(giftMap.get(stageId).getImageurl());
		}
		// One fast gift per partner: a later call replaces the earlier one.
		giftFastMap.put(parterId, gift);
	}

	public static void addUserJson(UserJson userJson) {
		// Keyed by the id as a string, so userid 123 is found with getUserJson("123"); adding the
		// same user again replaces the entry.
		userJsonMap.put(String.valueOf(userJson.getUserid()), userJson);
	}

	public static UserJson getUserJson(String userId) {
		return userJsonMap.get(userId);
	}

	// 退出程序前清理全局状态
	public static void initBeforeClose() {
		closeProgressDialog();
		releaseAvaterBitmapTemp();
		user = new User(0);
		amount = 0;
		IS_LOGIN = false;
		IS_LOGIN_IN_ROOM = false;
		customerVideo = null;
		isVideoViewAppend = false;
		appendPos = -2;
		giftViewCache.clear();
		sharePlayHistory.clear();
		userJsonMap.clear();
	}
}
