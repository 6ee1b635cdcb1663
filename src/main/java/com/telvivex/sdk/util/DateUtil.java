/*
 * Date helpers on the default locale and time zone: a dashed and an unseparated date-time format,
 * a Calendar day shift that also accepts negative days, and a duration string.
 */
package com.telvivex.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String formatToYYYYMMDD(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String formatToTightYYYYMMDDhhmmss(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	public static Date getAfterDay(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	// 视频时长 mm:ss
	public static String getVedioTimeDesc(int second) {
		// 125 seconds gives "02:05"; 6000 gives "100:00", as minutes are not capped.
		return String.format("%02d:%02d", second / 60, second % 60);
	}
}
