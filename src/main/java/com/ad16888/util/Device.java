/*
 * Reads device facts from an Android Context for the stat payloads: SDK level, carrier,
 * ANDROID_ID, IMEI, language, connection type and screen size. Each getter queries system services
 * when called, and nothing is cached. Several getters catch failures and fall back to a default
 * value instead of throwing.
 */
package com.ad16888.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class Device {

	public Device(Context con) {
		context = con;
	}

	private Context context;

	/**
	 * The default of 3 is returned only if reading SDK_INT throws.
	 */
	public int getAndroidVersion() {
		int ver = 3;
		try {
			ver = Build.VERSION.SDK_INT;
		} catch (Exception e) {

		}
		return ver;
	}

	/**
	 * The numeric code from getValue is fixed per constant and does not depend on declaration
	 * order.
	 */
	public enum Carrier {
		UNKNOWN(0), CMCC(1), UNICOM(2), TELECOM(3);

		Carrier(int val) {
			this.value = val;
		}

		private final int value;

		public int getValue() {
			return value;
		}
	};

	/**
	 * Compares the MCC+MNC string from getNetworkOperator against fixed code lists. A null or
	 * empty operator, or any code not listed, yields UNKNOWN.
	 */
	public Carrier getCarrier() {
		TelephonyManager mgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = mgr.getNetworkOperator();
		if (operator != null && (!operator.equals(""))) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007") || operator.equals("46020")) {
				return Carrier.CMCC;
			} else if (operator.equals("46001") || operator.equals("46006"))
				return Carrier.UNICOM;
			else if (operator.equals("46003") || operator.equals("46005"))
				return Carrier.TELECOM;
		}
		return Carrier.UNKNOWN;
	}

	/**
	 * Substitutes "emulator" when ANDROID_ID is null.
	 */
	public String getDeviceId() {
		String device_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (device_id == null) {
			device_id = "emulator";
		}
		return device_id;
	}

	/**
	 * Returns "" when the id is empty or any exception is thrown, for example a SecurityException.
	 * Otherwise the id is lowercased with Locale.US, so the result does not depend on the device
	 * locale.
	 */
	public String getIMEI() {
		String imei = "";
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = manager.getDeviceId();
			if (StringUtil.isEmpty(imei))
				imei = "";
			else
				imei = imei.toLowerCase(Locale.US);
		} catch (Exception e) {
		}
		return imei;
	}

	/**
	 * An empty default-locale language falls back to "en".
	 */
	public String getLanguage() {
		String language = Locale.getDefault().getLanguage();
		language = language.toLowerCase(Locale.US);
		if (language.length() == 0) {
			language = "en";
		}

		return language;
	}

	public enum NetworkType {
		UNKNOWN(0), WIFI(1), NET_2G(2), NET_3G(3), NET_4G(4);
		private final int value;

		NetworkType(int val) {
			this.value = val;
		}

		public int getValue() {
			return value;
		}
	};

	/**
	 * Returns short tags: "wi" for Wi-Fi, "ed" for mobile, "unknow" for other types. It returns
	 * null when there is no active network or the lookup threw. Of these tags, getNetworkType
	 * checks only "wi".
	 */
	private String getDataNet() {
		ConnectivityManager manager = null;
		NetworkInfo info = null;

		try {
			manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = manager.getActiveNetworkInfo();
		} catch (Exception e) {

		}
		if (info != null) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wi";
			case ConnectivityManager.TYPE_MOBILE:
				return "ed";
			default:
				return "unknow";
			}
		}
		return null;
	}

	/**
	 * Wi-Fi takes precedence: an active Wi-Fi connection returns WIFI whatever the radio type.
	 * Otherwise the telephony radio type is mapped: GPRS and EDGE give NET_2G, LTE and HSPAP give
	 * NET_4G, and the listed 3G families give NET_3G. For example, mobile data on HSDPA gives
	 * NET_3G.
	 */
	public NetworkType getNetworkType() {
		String type = getDataNet();
		// Starts at 0, the value of NETWORK_TYPE_UNKNOWN, and stays there if the lookup throws a
		// NumberFormatException.
		int dataType = 0;
		try {
			dataType = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getNetworkType();
		} catch (NumberFormatException nfe) {

		}

		if (type != null && type.equals("wi")) {
			return NetworkType.WIFI;
		} else {
			switch (dataType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return NetworkType.NET_2G;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return NetworkType.UNKNOWN;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NetworkType.NET_4G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return NetworkType.NET_3G;
			default:
				return NetworkType.UNKNOWN;
			}
		}
	}

	/**
	 * Formats the result as "width/height/dpi", for example 1080/1920/480. dpi stays 120 when the
	 * SDK level is 3 or lower, where densityDpi is not read.
	 */
	public String getScreenInfo() {
		int screenW = 0;
		int screenH = 0;
		int dpi = 120;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (getAndroidVersion() > 3) {
			dpi = dm.densityDpi;
		}
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		return new StringBuilder().append(screenW).append("/").append(screenH)
				.append("/").append(dpi).toString();
	}
}
