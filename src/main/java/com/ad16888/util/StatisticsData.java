/*
 * Builds the same device fields as StatData but takes the ids as arguments rather than manifest
 * meta-data. statid is stored already passed through Security.encode, and Logger.report decodes it
 * back into the request target.
 */
package com.ad16888.util;

import android.content.Context;

import com.ad16888.net.Security;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsData extends JSONObject {
	public StatisticsData(Context p,String appid,String saleid,String channelid) {
		Device dev = new Device(p);
		try {
			put("imei", dev.getIMEI());
			put("android", dev.getAndroidVersion() + "");
			put("deviceid", dev.getDeviceId());
			put("language", dev.getLanguage());
			put("screen", dev.getScreenInfo());
			put("carrier", dev.getCarrier());
			put("network", dev.getNetworkType());
			put("appid",appid);
			put("saleid",saleid);
			put("channelid",channelid);
			put("statid",Security.encode("http://www.stats.example/SaveDataMsg_j.ss"));
		} catch (JSONException ex) {
			Logger.e("StatData device", ex);
		}
	}
}
