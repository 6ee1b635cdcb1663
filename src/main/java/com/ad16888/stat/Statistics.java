/*
 * Constructing one immediately gathers device data with the given ids and reports it through
 * Logger.report.
 */
package com.ad16888.stat;

import android.content.Context;

import com.ad16888.util.Logger;
import com.ad16888.util.StatisticsData;

public class Statistics {
	public Statistics(Context context,String appid,String saleid,String channelid){
		Logger.report(new StatisticsData(context,appid,saleid,channelid));
	}
}
