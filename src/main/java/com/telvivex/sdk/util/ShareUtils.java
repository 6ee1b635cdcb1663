/*
 * Builds a relative "time ago" label from a millisecond timestamp, falling back to a formatted
 * date after a week.
 */
package com.telvivex.sdk.util;

import java.util.Date;

public class ShareUtils {

	/**
	 * 获得时间描述 刚刚、***秒前、***分钟前、***小时前、***天前
	 * 
	 * @param _dateLong 时间戳（毫秒）
	 */
	public static String getTimeDesc(long _dateLong) { // 获得时间描述
		Date _date = new Date(_dateLong);
		Date _now = new Date();

		long diff = _now.getTime() - _date.getTime();
		StringBuffer bufferTime = new StringBuffer();

		// The difference is split into whole days and remainders, e.g. 125000 ms gives 0 days, 0
		// hours, 2 minutes and 5 seconds, producing "2分钟前".
		long _day = diff / 24 / 3600 / 1000;
		long _hour = (diff % (24 * 3600 * 1000)) / 3600 / 1000;
		long _mini = (diff % (3600 * 1000)) / 60 / 1000;
		long _second = (diff % (60 * 1000)) / (1000);

		if (_day >= 7) { // 大于7天
			bufferTime.append(DateUtil.formatToYYYYMMDD(_date));
		} else {
			if (_day > 0) {
				bufferTime.append(String.valueOf(_day) + "天");
			}
			if (_hour > 0 && _day == 0) {
				bufferTime.append(String.valueOf(_hour) + "小时");
			}
			if (_mini > 0 && _day == 0 && _hour == 0) {
				bufferTime.append(String.valueOf(_mini) + "分钟");
			}
			// Seconds show only when no larger unit is set and at least 10 have passed, printed
			// one higher (45 becomes "46秒前"). Anything shorter, including future timestamps with a
			// negative difference, yields "刚刚".
			if (_day == 0L && _hour == 0L && _mini == 0L && _second >= 10L) {
				bufferTime.append(String.valueOf((_second + 1)) + "秒");
			} 
			if (_day > 0 || _hour > 0 || _mini > 0||_second>=10) {
				bufferTime.append("前");
			} else {
				bufferTime.append("刚刚");
			}
		}
		return bufferTime.toString();
	}

}
