/*
 * Builds a JSON object of device facts plus ids read from the hosting activity's manifest
 * meta-data. p must be an Activity for the meta-data part, because of the cast. Otherwise those
 * keys are simply absent.
 */
package com.ad16888.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class StatData extends JSONObject {
	public StatData(Context p) {
		Device dev = new Device(p);
		try {
			put("imei", dev.getIMEI());
			put("android", dev.getAndroidVersion() + "");
			put("deviceid", dev.getDeviceId());
			put("language", dev.getLanguage());
			put("screen", dev.getScreenInfo());
			put("carrier", dev.getCarrier());
			put("network", dev.getNetworkType());
			// Meta-data failures are caught separately, so the device fields already put survive.
			// A missing key throws at toString and skips every later put.
			try {
				PackageManager packageManager = p.getPackageManager();
				Bundle metaData = packageManager.getActivityInfo(((Activity)p).getComponentName(),PackageManager.GET_META_DATA).metaData;
				put("appid",metaData.get("appid").toString());
				put("saleid",metaData.get("saleid").toString());
				put("channelid",metaData.get("channelid").toString());
				put("statid",metaData.get("statid").toString());
				put("appmain",metaData.get("appmain").toString());
			} catch (Exception e) {
				Logger.e("StatData stat", e);
			}
		} catch (JSONException ex) {
			Logger.e("StatData device", ex);
		}
	}
}
